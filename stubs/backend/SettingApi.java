/*
 * Part of the stand-in for the app's servers (see Backend): J40-J41: settings, push, feedback, background.
 */
package backend;

public class SettingApi {

	SettingApi(Backend backend) {
	}
}
