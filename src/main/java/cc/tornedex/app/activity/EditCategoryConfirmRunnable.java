/*
 * Confirm action of the category-change dialog; it opens the outlet's category menu.
 */
package cc.tornedex.app.activity;

class EditCategoryConfirmRunnable implements Runnable {
    final EditCategoryClickListener parent;

    EditCategoryConfirmRunnable(EditCategoryClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.activity.showCategoryMenu();
    }
}
