package WellaVan;

/* a section of a text string */
public class Token {
	// original text string
	private String text; 

	// string position
	private int pos;  

	// length of text string
	private int len;  

	// Constructor for Token class
	public Token(String text, int pos, int len) {
		this.text = text;
		this.pos = pos;
		this.len = len;
	}

	public String getText() {
		return text;
	}

	public int getPos() {
		return pos;
	}

	public int getLen() {
		return len;
	}

	// return the string that spans the token section of the text string
	@Override
	public String toString() {
		return text.substring(pos, pos + len);
	}
}
