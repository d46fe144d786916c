package cc.tornedex.app.store;

import java.util.ArrayList;
import java.util.List;

/**
 * A usage series read from the outlet: its marker time, first record id, the types of frames that
 * failed their checksum, and the watts and voltages joined by "|". RecordId is -1 until set.
 */
public class Payload {
	public String MarkerTime = "";
	public int RecordId = -1;
	public List<Byte> BadFrameTypes = new ArrayList();
	public String Watts = "";
	public String Voltages = "";
}
