/*
 * Holds a user notice: an organization, a resizable list of notice numbers and an explicit text,
 * with bounds-checked access to the numbers.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElUserNotice extends DestructibleObject {
	protected String FExplicitText;
	protected int[] FNoticeNumbers;
	protected String FOrganization;
	
	public TElUserNotice() {
		super();
	}
	
	@Override
	public void Destroy() {
		String[] tempRef_FOrganization = new String[1];
		tempRef_FOrganization[0] = FOrganization;
		SBUtils.releaseString(tempRef_FOrganization);
		FOrganization = tempRef_FOrganization[0];
		int[][] tempRef_FNoticeNumbers = new int[1][];
		tempRef_FNoticeNumbers[0] = FNoticeNumbers;
		SBUtils.releaseArray(tempRef_FNoticeNumbers);
		FNoticeNumbers = tempRef_FNoticeNumbers[0];
		String[] tempRef_FExplicitText = new String[1];
		tempRef_FExplicitText[0] = FExplicitText;
		SBUtils.releaseString(tempRef_FExplicitText);
		FExplicitText = tempRef_FExplicitText[0];
		super.Destroy();
	}
	
	public String getExplicitText() {
		String result_Ref;
		result_Ref = this.FExplicitText;
		return result_Ref;
	}
	
	public final int getNoticeNumber(int index) {
		int[] numbers = FNoticeNumbers;
		// Only the upper bound is checked: a null array counts as length 0, so any index of 0 or
		// more throws EElCertificateError, while a negative index reaches the array access.
		if (((numbers != null) ? numbers.length : 0) <= index) {
			throw new EElCertificateError("List index out of bounds");
		}
		
		return numbers[index];
	}
	
	public final int getNoticeNumbersCount() {
		int[] numbers = FNoticeNumbers;
		return (numbers != null) ? numbers.length : 0;
	}
	
	public String getOrganization() {
		String result_Ref;
		result_Ref = this.FOrganization;
		return result_Ref;
	}
	
	public void setExplicitText(String newValue) {
		this.FExplicitText = newValue;
	}
	
	public final void setNoticeNumber(int index, int newValue) {
		int[] numbers = FNoticeNumbers;
		// Applies the same upper-bound check as getNoticeNumber; the number count must be set
		// through setNoticeNumbersCount before any write can succeed.
		if (((numbers != null) ? numbers.length : 0) <= index) {
			throw new EElCertificateError("List index out of bounds");
		}
		
		numbers[index] = newValue;
	}
	
	public final void setNoticeNumbersCount(int newValue) {
		// resizes the array, keeping existing values
		FNoticeNumbers = (int[]) ArrayHelper.copyArray(FNoticeNumbers, new int[newValue], false, true);
	}
	
	public void setOrganization(String newValue) {
		this.FOrganization = newValue;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
}
