package ad.callback;

/**
 * The property name under which revenue events carry their amount.
 */
public final class RevenueField {

    public static final RevenueField INSTANCE = new RevenueField();

    private RevenueField() {
    }

    public String getRevenueKey() {
        return "revenue";
    }
}
