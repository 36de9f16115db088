/*
 * Groups int ids by network category, numbered 0 to 5 by the digit after NETWORK_: an id, Thai and
 * English names, and a marker icon, though not every group has all of these.
 */
package galnenix.com.smk.speedapp.model.network;

// Resource ids for the network categories: buttons, names and map markers.
public class NetworkValue {

    /**
     * These fields are static but not final, so any code can reassign them and every later reader
     * sees the new number.
     */
    public static int NETWORK_0ID_ALL = 2131623937;
    public static int NETWORK_0ID_ALL_UPDATE = 2131623938;
    public static int NETWORK_0ID_BRANCH = 2131623939;

    public static int NETWORK_0NAME_BRANCH_TH = 2131623941;
    public static int NETWORK_0NAME_BRANCH_EN = 2131623940;

    /**
     * The hospital group has an icon and names but no ID constant, while group 0 has ids and names
     * but no icon.
     */
    public static int NETWORK_1ICON_HOSPITAL = 2131230854;
    public static int NETWORK_1NAME_HOSPITAL_TH = 2131623953;
    public static int NETWORK_1NAME_HOSPITAL_EN = 2131623952;

    public static int NETWORK_2ICON_GARAGE = 2131230848;
    public static int NETWORK_2ID_GARAGE = 2131623954;
    public static int NETWORK_2NAME_GARAGE_TH = 2131623956;
    public static int NETWORK_2NAME_GARAGE_EN = 2131623955;

    public static int NETWORK_3ICON_SERVICES = 2131230866;
    public static int NETWORK_3ID_SERVICES = 2131623957;
    public static int NETWORK_3NAME_SERVICES_TH = 2131623959;
    public static int NETWORK_3NAME_SERVICES_EN = 2131623958;

    public static int NETWORK_4ICON_MIRROR_SHOP = 2131230857;
    public static int NETWORK_4ID_MIRROR_SHOP = 2131623960;
    public static int NETWORK_4NAME_MIRROR_SHOP_TH = 2131623962;
    public static int NETWORK_4NAME_MIRROR_SHOP_EN = 2131623961;

    public static int NETWORK_5ICON_BIKE_SHOP = 2131230849;
    public static int NETWORK_5ID_BIKE_SHOP = 2131623963;
    public static int NETWORK_5NAME_BIKE_SHOP_TH = 2131623965;
    public static int NETWORK_5NAME_BIKE_SHOP_EN = 2131623964;

}
