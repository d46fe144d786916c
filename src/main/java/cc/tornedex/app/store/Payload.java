package cc.tornedex.app.store;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder. Number is -1 until set, and Data starts as an empty list of boxed bytes.
 */
public class Payload {
	public String Title = "";
	public int Number = -1;
	public List<Byte> Data = new ArrayList();
	public String Label = "";
	public String Description = "";
}
