package jp.ralravex.smaad.video.ad.common;

/**
 *　広告オブジェクト: its name is the address that a JSON request is sent to.
 */
public class AdObject {
	private final String name;

	/**
	 * The name is stored as given; nothing here checks that it is a usable address.
	 */
	public AdObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
