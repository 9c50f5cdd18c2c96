package elvimex;

public class ExFail extends java.lang.Exception
{
	/**
	 * The message is kept in its own field for get_message, and as the exception's message.
	 */
	String msg;
	public ExFail() {}
	public ExFail(String m) {super(m); msg=m;}
	public String get_message() {return msg;}
}
