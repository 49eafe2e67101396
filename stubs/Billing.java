/**
 * Stand-in for the operator's billing service, which cannot be had here. It charges nothing and
 * answers every request unpaid; only a test may set paid.
 */
public final class Billing {

    static boolean paid;

    /**
     * Asks to open the full game; true when the player has paid.
     */
    public static boolean pay() {
        return paid;
    }
}
