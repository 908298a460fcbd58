/*
 * Runs an interactive console license activation. It reads a name, an email and a product key from
 * the response reader and checks any key other than TRIAL locally through LicenseKeys. It then
 * builds a query URL and downloads license data into a file beside the jar, or into a writer that
 * was supplied. Finally it confirms the result with the inherited checkMachineKey.
 * setResponseReader must be called before install, because promptLine and the final exit prompt
 * read from that reader; each failed stage prints a message and returns, and the outer finally
 * still waits for one more character.
 */
package obnorix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import app.signing.LicenseChecker;
import app.signing.LicenseKeys;

public class ObnoRixV24LicenseInstaller extends LicenseChecker
{
	/**
	 * Buffered wrapper around the reader given to setResponseReader; it stays null until that
	 * call.
	 */
	private BufferedReader reader = null;
	/**
	 * Optional destination for the downloaded license lines; when it is null, install writes them
	 * to the file from getLicenseFile instead.
	 */
	private Writer writer = null;
	
	/**
	 * Prints the given prompt to System.out, reads in a line from the response reader,
	 * and returns the line.
	 * @param prompt  The prompt to print.
	 * @return The line read.
	 * @throws IOException If reading fails.
	 */
	private String promptLine(String prompt) throws IOException
	{
		// The prompt and ": " are printed without a newline so the answer is typed on the same
		// line; at end of input readLine returns null.
		System.out.print(prompt + ": ");
		return reader.readLine();
	}
	
	/**
	 * Each parameter starts with '&', so it must follow a URL that already has a query, as install
	 * does after "?prod=...". With UTF-8 form encoding, ("name", "A B") gives "&name=A+B".
	 */
	private String formatParameter(String key, String value) throws UnsupportedEncodingException	{
		return "&" + key + "=" + URLEncoder.encode(value, "UTF-8");
	}
	
	public static void main(String[] args)
	{
		ObnoRixV24LicenseInstaller licenseInstaller = new ObnoRixV24LicenseInstaller();
		// Console input becomes the response reader, and no license writer is set, so the download
		// goes to the file path.
		licenseInstaller.setResponseReader(new InputStreamReader(System.in));
		licenseInstaller.install();
	}
	
	/**
	 * The license file path comes from where this class was loaded. For
	 * "file:/opt/lib/obnorix.jar!/obnorix/X.class" it takes the part before '!' and
	 * swaps the jar name, giving "/opt/lib/SBJJV.lic". From a class folder, the file goes in the
	 * classpath root.
	 */
	public String getLicenseFile()
	{
		// Resource name of this class file, e.g. "/obnorix/ObnoRixV24LicenseInstaller.class"; in
		// the folder case the same text is what gets replaced.
		String pathToClassFile = "/" + ObnoRixV24LicenseInstaller.class.getName().replace('.', '/') + ".class";
		String licenseFile = ObnoRixV24LicenseInstaller.class.getResource(pathToClassFile).getFile();
		int licenseOffset = 0;
		// The file part of a jar URL keeps a "file:" prefix, which is skipped; a plain folder path
		// has no prefix and is read from index 0.
		if (licenseFile.startsWith("file:")) licenseOffset = 5;
		// A '!' separates the jar path from the entry inside it, so its presence selects the jar
		// branch.
		int jarOffset = licenseFile.indexOf("!");
		if (jarOffset > -1)
			licenseFile = licenseFile.substring(licenseOffset, jarOffset).replaceAll("obnorix.jar", "SBJJV.lic");
		else
			licenseFile = licenseFile.substring(licenseOffset).replaceAll(pathToClassFile, "/SBJJV.lic");
		// Undoes URL escaping so that, for example, "%20" in a folder name becomes a space before
		// the path is used for a File.
		licenseFile = URLDecoder.decode(licenseFile);
		return licenseFile;
	}

	public void install()
	{
		File f = null;
		BufferedReader br = null;
		PrintWriter pw = null;
		// Holds the result of each LicenseKeys check: 0 means it passed. Any other value is shown
		// to the user as the letter returnCode + 65, so 1 appears as 'B'.
		int returnCode = 0;
		
		String licenseFile = "";
		try
		{
			try
			{
				
				licenseFile = getLicenseFile();
				f = new File(licenseFile);
			}
			catch (Exception e)
			{
				// Any failure while deriving the path, such as the class resource not being found,
				// ends installation here.
				PrintStream ps = System.out;
				ps.println("Could not find obnorix.jar.");
				return;
			}
			
			String licenseUrl = null;
			try
			{
				// The node id goes into the query and into every key error message, so a reported
				// code can be matched to this machine.
				String nodeId = LicenseKeys.LIC_GETNODEID();
				licenseUrl =
						"https://lic.vendor.example/lic/?prod=SBJJV" + formatParameter("nodeid", nodeId);
				licenseUrl += formatParameter("bld", "8970");
				PrintStream ps = System.out;
				ps.println("Please enter your name and email address:");
				String nameInfo = promptLine("Name");
				String emailInfo = promptLine("Email Address");	
				ps.println();
				ps.println("Please enter your Product Key:");	
				ps.println("  (you may use \"TRIAL\" as the product key to activate a trial license)");
				String licenseInfo = promptLine("Product Key");		
				licenseUrl += formatParameter("name", nameInfo);
				licenseUrl += formatParameter("email", emailInfo);
				// "TRIAL" in any letter case skips all local key checks and only asks the server
				// for a trial license.
				if(licenseInfo.equalsIgnoreCase("TRIAL"))
				{
					licenseUrl += formatParameter("a", "trial");
				}
				else
				{
					licenseUrl += formatParameter("sno", licenseInfo);
					Boolean subscriptionKey = false;
					byte betaText[] = {0};
					byte decbetakeycrc[] = "RXVmFtXnDzADDqrW\0".getBytes();
					// The check bytes are changed in place, using the third and fifth characters
					// of the product code, before they serve as the last argument of the standard
					// signature check.
					LicenseKeys.addOffset(decbetakeycrc, (byte)"SBJJV".charAt(2), (byte)"SBJJV".charAt(4));
					// A trailing NUL ends the key for normalizeKey, which works on the byte array
					// in place; licenseInfo is then rebuilt from the result.
					String licenseText = licenseInfo + "\0";
					byte[] key = licenseText.getBytes();
					LicenseKeys.normalizeKey(key, 0);
					licenseInfo = new String(key);
					// trim drops the NUL and any surrounding spaces, so only key characters are
					// counted; a key shorter than 7 is rejected.
					int licenseLength = licenseInfo.trim().length();
					if(licenseLength < 7)
					{
						throw new Exception("You must enter a valid Product Key in order to continue.");
					}
					else if(betaText[0] == 0 && key[0] == 'X')
					{
						// Keys starting with 'X' carry a six-byte code at their end; split it off
						betaText = new byte[7];
						// With a trimmed length of 10, bytes 4 to 9 go into betaText, whose
						// seventh byte stays 0. Bytes 1 to 3 become newkey, with a 0 terminator at
						// index 3, which drops the leading 'X'.
						System.arraycopy(key, licenseLength - 6, betaText, 0, 6);
						byte newkey[] = new byte[licenseLength - 6];
						newkey[licenseLength - 7] = (byte)0;
						System.arraycopy(key, 1, newkey, 0, licenseLength - 7);
						key = newkey;
						// Only the 'X' is removed from licenseInfo, so the marker search below
						// still sees the trailing code characters.
						if(licenseInfo.length() >= 1)
							licenseInfo = licenseInfo.substring(1);
					}
					// A key containing any of these three markers is first tried as a subscription
					// key. If betaText[0] is still 0, no code was split off above, so the user is
					// asked for an access code.
					if(licenseInfo.indexOf("1SUBR") > -1 || licenseInfo.indexOf("SSUBR") > -1 || licenseInfo.indexOf("CSUBR") > -1)
					{
						if(betaText[0] == 0)
						{
							ps.println("Please enter the Subscription Access Code you received when you purchased the product:");
							String subkeyText = promptLine("Access Code");
							licenseUrl += formatParameter("key", subkeyText);
							String subkeytext = new String(subkeyText + "\0");
							betaText = subkeytext.getBytes();
							LicenseKeys.normalizeKey(betaText, 0);
						}
						byte subkeyText[] = "<SUBSCRIPTION_KEY>\0".getBytes();
						LicenseKeys.addOffset(subkeyText, (byte)'U', (byte)'R');
						// A result of 0 accepts the key as a subscription key and skips the
						// standard checks below.
						subscriptionKey = LicenseKeys.LIC_VERSIG(key, new byte[0], betaText, subkeyText) == 0;
					}
					if(!subscriptionKey)
					{
						// Standard path: the signature check, then the version check, then the
						// build-date check against build 8970. Each check runs only if the one
						// before returned 0.
						returnCode = LicenseKeys.LIC_VERSIG(key, new byte[0], betaText, decbetakeycrc);
						if(returnCode == 0)
							returnCode = LicenseKeys.LIC_CHECK_DTKEY_VERSION(key, 'J');
						if(returnCode == 0)
						{
							returnCode = LicenseKeys.LIC_CHECK_DTKEY_BLDDATE(key, 8970);
							// A build-date failure gets its own message, naming the newest build
							// the key allows.
							if(returnCode != 0)
								throw new Exception((new StringBuilder()).append("Product key is only valid for use with builds ").append(LicenseKeys.LIC_DATE_TO_BUILD_NUM(key)).append(" and earlier, but the current build is ").append(8970).append(" [code: ").append((char)(returnCode + 65)).append(" ").append("nodeid: ").append(nodeId).append("].").toString());
						}
						// Reached with a nonzero code only from the signature check or the version
						// check.
						if(returnCode != 0)
						{
							throw new Exception("Invalid product key " + "[code: " + (char)(returnCode + 65) + " nodeid: " + nodeId + "]." );
						}
					}
					// Keys accepted on either path request the same server action; trial keys
					// requested "trial" above instead.
					licenseUrl += formatParameter("a", "xset");
					licenseUrl += formatParameter("rtk", "true");
				}
			}
			catch (Exception e)
			{
				PrintStream ps = System.out;
				// Validation errors stop the process before any network access, and nothing is
				// written to the license file.
				ps.println("Error validating user input: " + e.getMessage());
				ps.println("Contact support@vendor.example for further help.");
				return;
			}
			
			try
			{
				PrintStream ps = System.out;
				ps.println();
				ps.println("Downloading license data...");
				// setup=true is added only to the download request, so the licenseUrl shown for
				// manual activation does not include it.
				String url = licenseUrl + formatParameter("setup", "true");
				InputStream is = new URL(url).openStream();
				br = new BufferedReader(new InputStreamReader(is));
				// A writer supplied through setLicenseWriter takes precedence; the file is opened
				// only when no writer was set.
				if (writer != null) pw = new PrintWriter(writer);
				else pw = new PrintWriter(new FileWriter(f));
				String line;		
				StringBuffer buffer = new StringBuffer();
				while ((line = br.readLine()) != null)
				{
					pw.println(line);
					// A CRLF is placed before each line, so the buffer starts with "\r\n" whenever
					// anything was read; the first loop below skips it.
					buffer.append("\r\n");
					buffer.append(line);
				}
				
				System.out.println("Verifying license data...");
				int i = 0;			
				char next = '\0';
				// Anything but registry data is an error: its first line is the manual activation URL, the rest the message
				if (buffer.length() > 0 && buffer.indexOf("REGEDIT4") == -1) {
					// For the buffer "\r\nU\r\nBad key", this loop stops at 'U' with i=2. The next
					// loop stops at i=3, giving "U". The third loop skips the CRLF to i=5, leaving
					// the message "Bad key".
					while (true)
					{
						next = buffer.charAt(i);
						if ((next != '\r') && (next != '\n') && (next != '\t') && (next != ' '))
							break;
						i++;
					}

					int lineStart = i;
					while ((next != '\r') && (next != '\n'))
					{
						i++;
						next = buffer.charAt(i);
					}				
					// Overwriting licenseUrl makes the handler below print the line returned by
					// the server rather than the request URL.
					licenseUrl = buffer.substring(lineStart, i);

					while ((next == '\r') || (next == '\n'))
					{
						i++;
						next = buffer.charAt(i);
					}			
					String message = buffer.substring(i);
					throw new Exception(message);
				}
			}
			catch (Exception e)
			{
				PrintStream ps = System.out;
				ps.println("Error downloading license: " + e.getMessage());
				ps.println("\r\nPlease try to activate manually by going to: ");
				ps.println(licenseUrl);
				ps.println("Contact support@vendor.example for further help.");
				return;
			}
			finally
			{
				// This cleanup also runs on the early return, so whatever was received is flushed
				// and closed even when the response is rejected.
				if (br != null) try { br.close(); } catch (IOException ex) { }
				if (pw != null)
				{
					pw.flush();
					pw.close();
				}
			}
			// A one-element array lets checkMachineKey pass back a code, which is printed as a
			// letter in the same way as returnCode.
			int[] errorCode = new int[1];
			try
			{
				// Runs only after the writer has been flushed and closed, so the license text is
				// complete when it is checked.
				checkMachineKey(-1, null, errorCode, new String[1], false);
				System.out.println("License installation succeeded.");
			}
			catch (Exception e)
			{
				PrintStream ps = System.out;
				ps.println(
				    "License verification failed "
				    + "[code: " + (char)(errorCode[0] + 65) + "]."
				    + " Please try again.");
				ps.println("Contact support@vendor.example for further help.");
				// On failure the file at the computed path is removed; this happens even when a
				// custom writer received the data.
				if (f.exists())
				{
					f.delete();
				}
			}
		}
		finally
		{
			System.out.println();
			System.out.println("Press any key to exit..."); 
			// Blocks for one character from the response reader before returning, whether the
			// install succeeded or ended early.
			try { reader.read(); } catch (IOException ex) { }
		}
	}
	
	public void setLicenseWriter(Writer paramWriter)
	{
		this.writer = paramWriter;
	}
	
	public void setResponseReader(Reader paramReader)
	{
		// Wrapping the reader once means every promptLine call shares one buffer, so input typed
		// ahead is not lost between prompts.
		this.reader = new BufferedReader(paramReader);
	}
}
