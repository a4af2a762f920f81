/*
 * Part of the stand-in for the app's servers (see Backend): J28-J31: gifts, coins, VIP, money, tasks.
 */
package backend;

public class MoneyApi {

	MoneyApi(Backend backend) {
	}
}
