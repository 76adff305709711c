package board;

// The go-to-jail square: the lander goes straight to jail.
public class JailAction extends BoardAction {

    public JailAction(String name) {
        super(name);
    }
}
