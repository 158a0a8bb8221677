/*
 * Holds one profile's username as read from the profiles table.
 */
package profiles;

public class Profile {
	public String username;
}
