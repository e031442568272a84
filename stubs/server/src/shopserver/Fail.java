package shopserver;

/** Thrown by a handler: answered as {"resultCode":code,"message":message}. */
public class Fail extends RuntimeException {

	public final int code;

	public Fail(int code, String message) {
		super(message);
		this.code = code;
	}
}
