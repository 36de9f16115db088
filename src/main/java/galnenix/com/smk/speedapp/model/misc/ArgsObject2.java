/*
 * Carries two values of any type as one object; the no-argument form leaves both null.
 */
package galnenix.com.smk.speedapp.model.misc;

public class ArgsObject2 {
    public Object param1;
    public Object param2;

    public ArgsObject2() { }
    public ArgsObject2(Object firstObject, Object secondObject) {
        this.param1 = firstObject;
        this.param2 = secondObject;
    }

}
