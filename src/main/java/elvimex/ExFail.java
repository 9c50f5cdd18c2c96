package elvimex;

public class ExFail extends java.lang.Exception
{
	/**
	 * The message is kept in its own field and is only available through get_message.
	 */
	String msg;
	public ExFail() {}
	public ExFail(String m) {msg=m;}
	public String get_message() {return msg;}
}
