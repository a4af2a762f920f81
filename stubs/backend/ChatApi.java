/*
 * Part of the stand-in for the app's servers (see Backend): J19-J21: chat socket, messages, calls.
 */
package backend;

public class ChatApi {

	ChatApi(Backend backend) {
	}
}
