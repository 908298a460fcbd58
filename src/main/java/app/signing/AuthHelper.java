/*
 * Empties the user collection, then calls its afterClear hook.
 */
package app.signing;

public abstract class AuthHelper
{
	public static void clearState(UserCollection users)
	{
		users.clear();
		users.afterClear();
	}
}
