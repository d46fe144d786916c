/*
 * Copies the text fields of one cloud insight into an entry that OutletStore keeps per outlet and
 * saves to preferences as JSON.
 */
package cc.tornedex.app.store;

import cc.tornedex.app.json.JOutletInsight;

public class InsightEntry extends OrderedEntry {
    public String insightType;
    public String insightValue;
    public String createdDate;
    public String updatedDate;

    /**
     * Returns false only when item is null, because reading a field of a null item throws and the
     * catch swallows it; any other input copies all four fields and returns true.
     */
    public boolean loadFrom(JOutletInsight item) {
        boolean result = false;

        try {
            this.insightType = item.InsightType;
            this.insightValue = item.InsightValue;
            this.createdDate = item.CreatedDate;
            this.updatedDate = item.UpdatedDate;
            result = true;
        } catch (Exception e) {
        }

        return result;
    }
}
