package cc.freecall.ipcall.util;

public final class Exceptions {
	private Exceptions(){
	}
	
	public static void ignore(Exception e){
		
	}
	
	/**
	 * Convert checked exception to runtime exception
	 */
	public static RuntimeException toRuntime(Exception e){
		throw new RuntimeException(e);
	}
	
	public static Exception create(String reason){
		return new Exception(reason);
	}
	
	/**
	 * Returns the given exception unchanged so the caller can rethrow it.
	 */
	public static Exception rethrow(Exception e){
		return e;
	}
}
