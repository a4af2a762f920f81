/*
 * Part of the stand-in for the app's servers (see Backend): J32-J34: gangs.
 */
package backend;

public class GangApi {

	GangApi(Backend backend) {
	}
}
