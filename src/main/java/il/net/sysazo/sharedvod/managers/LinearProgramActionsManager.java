/*
 * Holds the fixed list of actions offered for a linear program. Each action is a plain
 * ProgramAction record with an id, a label, a type, on and off image ids and a selected flag. The
 * constructor fills the list with three entries, and callers can read the list or replace it.
 */
package il.net.sysazo.sharedvod.managers;

import java.util.ArrayList;

public class LinearProgramActionsManager {


    /**
     * A non-static inner class, so every instance needs an enclosing LinearProgramActionsManager
     * to be created.
     */
    public class ProgramAction {
        private int id;
        private String actionName;
        private int actionType;
        private String image_off_id;
        private String image_on_id;
        private boolean isSelected;

        public ProgramAction() {
            super();
        }

        public ProgramAction(int id, String actionName, int actionType, String image_off_id, String image_on_id, boolean isSelected) {
            this.id = id;
            this.actionName = actionName;
            this.actionType = actionType;
            this.image_off_id = image_off_id;
            this.image_on_id = image_on_id;
            this.isSelected = isSelected;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getActionName() {
            return actionName;
        }

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }

        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public String getImage_off_id() {
            return image_off_id;
        }

        public void setImage_off_id(String image_off_id) {
            this.image_off_id = image_off_id;
        }

        public String getImage_on_id() {
            return image_on_id;
        }

        public void setImage_on_id(String image_on_id) {
            this.image_on_id = image_on_id;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }

    private ArrayList<ProgramAction> programActions;

    public LinearProgramActionsManager() {
        super();

        // The field has no initializer, so this check always passes and each new manager builds
        // and fills its own list exactly once.
        if(programActions == null) {
            programActions = new ArrayList<ProgramAction>();
            initActionsList();
        }
        
    }

    private void initActionsList() {

        // Ids 0 to 2 match the list positions. All three entries use type 1, empty image ids and
        // start unselected.
        programActions.add(new ProgramAction(0, "תזמון הקלטה", 1, "", "", false));
        programActions.add(new ProgramAction(1, "קבע תזכורת", 1, "", "", false));
        programActions.add(new ProgramAction(2, "נגן מהתחלה", 1, "", "", false));


    }

    /**
     * Returns the live list, not a copy, so changes a caller makes show up in this manager.
     */
    public ArrayList<ProgramAction> getProgramActions() {
        return programActions;
    }

    /**
     * The list passed in is stored as is and replaces the three default actions.
     */
    public void setProgramActions(ArrayList<ProgramAction> programActions) {
        this.programActions = programActions;
    }
}
