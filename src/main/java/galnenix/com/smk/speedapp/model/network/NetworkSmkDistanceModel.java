/*
 * Pairs one network entry with a distance value as a Serializable bean with getters and setters;
 * the distance starts at 0.0 and the entry at null.
 */
package galnenix.com.smk.speedapp.model.network;

import java.io.Serializable;

public class NetworkSmkDistanceModel implements Serializable{
    public NetworkSmkModel distance_SMKObject;
    public double distance_Distance;

    public NetworkSmkModel getDistance_SMKObject() {
        return distance_SMKObject;
    }

    public void setDistance_SMKObject(NetworkSmkModel distance_SMKObject) {
        this.distance_SMKObject = distance_SMKObject;
    }

    public double getDistance_Distance() {
        return distance_Distance;
    }

    public void setDistance_Distance(double distance_Distance) {

        this.distance_Distance = distance_Distance;
    }
}
