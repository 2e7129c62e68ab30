/*
 * Holds a single static boolean flag, false until some code sets it.
 */
package cc.freecall.ipcall.ui.login;

public class AccountIsFirst{	
	public static boolean isIdNotNull=false;
}
