/*
 * Reads the names with argument 0, gives them with false to both control sets, then disables the
 * name provider and updates it.
 */
package com.taldedor.quantro;

class PlayerNamesResetRunnable implements Runnable {

    final GameActivity activity;

    PlayerNamesResetRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String[] names = activity.nameProvider.getNames(0);
        activity.defaultControls.setNames(false, names);
        activity.alternateControls.setNames(false, names);
        activity.nameProvider.setEnabled(false);
        activity.nameProvider.update();
    }
}
