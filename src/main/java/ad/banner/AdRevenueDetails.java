/*
 * Serializable holder for a list of JSON detail records, an int num and a double revenue;
 * setDetails keeps the caller's list reference rather than a copy.
 */
package ad.banner;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class AdRevenueDetails implements Serializable {

    private ArrayList<JSONObject> details;

    private int num;

    private double revenue;

    public ArrayList<JSONObject> getDetails() {
        return details;
    }

    public int getNum() {
        return num;
    }

    public double getRevenue() {  return revenue;}

    public void setDetails(ArrayList<JSONObject> details) {
        this.details = details;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setRevenue(double revenue) { this.revenue = revenue;}
}
