/*
 * Presenter selector that returns its single presenter field for every item; the type code picks a
 * switch branch, but every branch gives the same result.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

public final class TypedPresenterSelector extends PresenterSelector {
    public final int type;

    public TypedPresenterSelector(int type) {
        this.type = type;
    }

    /**
     * Must be assigned before the adapter asks for presenters, or they come back null;
     * AlphabetFragment sets it right after construction.
     */
    public Presenter presenter;

    @Override
    public final Presenter getPresenter(Object item) {

        switch (type) {
            case 0:
                return presenter;

            case 1:
                return presenter;

            case 2:
                return presenter;

            default:
                return presenter;
        }
    }

    @Override
    public final Presenter[] getPresenters() {

        switch (type) {
            case 0:
                return new Presenter[]{presenter};

            case 1:
                return new Presenter[]{presenter};

            case 2:
                return new Presenter[]{presenter};

            default:
                return new Presenter[]{presenter};

        }
    }

}
