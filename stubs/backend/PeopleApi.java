/*
 * Part of the stand-in for the app's servers (see Backend): J9-J12: main screen, nearby users, profiles, own profile.
 */
package backend;

public class PeopleApi {

	PeopleApi(Backend backend) {
	}
}
