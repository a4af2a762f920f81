/*
 * Part of the stand-in for the app's servers (see Backend): J26-J27: fun chats, paid private shows and photos.
 */
package backend;

public class FunChatApi {

	FunChatApi(Backend backend) {
	}
}
