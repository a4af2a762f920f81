/*
 * Part of the stand-in for the app's servers (see Backend): J36-J39: discovery, beautiful pictures, live rooms, puzzle game.
 */
package backend;

public class DiscoveryApi {

	DiscoveryApi(Backend backend) {
	}
}
