// Stand-in for the SCAR adapter's request extras: the id given to the adapter.
package scarextras;

public class VersionExtras {
    private final String id;

    public VersionExtras(String id) {
        this.id = id;
    }
}
