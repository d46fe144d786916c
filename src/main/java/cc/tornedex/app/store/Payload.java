package cc.tornedex.app.store;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder. number is -1 until set, and data starts as an empty list of boxed bytes.
 */
public class Payload {
	public String title = "";
	public int number = -1;
	public List<Byte> data = new ArrayList();
	public String label = "";
	public String description = "";
}
