/*
 * Part of the stand-in for the app's servers (see Backend): J13-J18: collections, visitors, search, meeting people, rankings, applications.
 */
package backend;

public class SocialApi {

	SocialApi(Backend backend) {
	}
}
