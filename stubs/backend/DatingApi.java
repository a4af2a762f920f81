/*
 * Part of the stand-in for the app's servers (see Backend): J35: dating appointments.
 */
package backend;

public class DatingApi {

	DatingApi(Backend backend) {
	}
}
