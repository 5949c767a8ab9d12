/**
 * Base type holding the Animation that subclasses select and draw.
 */
public abstract class Actor {

    public Actor() {
    }
    public Animation sprite;
}
