package il.net.sysazo.sharedvod.managers.universe_stack_manager;

import java.util.ArrayList;

/**
 * The back stack of one universe: index 0 is the root, the last item is the top. Callers edit the
 * list directly, so every read marks the top item visible and all others not visible.
 */
public class FragmentsStack {
    private ArrayList<StackItem> stackItems = new ArrayList<>();

    public ArrayList<StackItem> getStackItems() {
        for (int i = 0; i < stackItems.size(); i++) {
            stackItems.get(i).setVisible(i == stackItems.size() - 1);
        }
        return stackItems;
    }

    public void setStackItems(ArrayList<StackItem> stackItems) {
        this.stackItems = stackItems;
    }

    /**
     * Pops the top item and returns the one under it, now the top. Returns null, leaving the stack
     * as it is, when only the root (or nothing) is left.
     */
    public StackItem getPreviousFragmentInStack() {
        if (stackItems.size() < 2) {
            return null;
        }
        stackItems.remove(stackItems.size() - 1);
        return getStackItems().get(stackItems.size() - 1);
    }
}
