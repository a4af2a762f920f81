/*
 * Part of the stand-in for the app's servers (see Backend): J22-J25: shows.
 */
package backend;

public class ShowApi {

	ShowApi(Backend backend) {
	}
}
