/*
 * Chooses between two presenters for leanback rows: getPresenter returns alternatePresenter for a
 * selected EventHolder and defaultPresenter otherwise, and getPresenters reports both. The
 * presenter fields are public and assigned after construction, so until they are set the selector
 * hands out null.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import app.epg.EventHolder;

/**
 * A PresenterSelector that picks the default or the alternate Presenter,
 * depending on its type and on whether the item is selected.
 */
public final class IndexedPresenterSelector extends PresenterSelector {

    public Presenter defaultPresenter;
    public Presenter alternatePresenter;
    /**
     * For types 0 and 1 the item is cast to EventHolder, so any other item type throws
     * ClassCastException; every other type value gets defaultPresenter.
     */
    public final int type;

    public IndexedPresenterSelector(int type) {
        super();

        this.type = type;
    }

    @Override
    public final Presenter getPresenter(Object item) {
        switch (this.type) {
            case 0:
                if (((EventHolder) item).selected)
                    return alternatePresenter;

                return defaultPresenter;

            case 1:
                if (((EventHolder) item).selected)
                    return alternatePresenter;

                return defaultPresenter;

            default:
                return defaultPresenter;
        }
    }

    @Override
    public final Presenter[] getPresenters() {
        // Every type builds the same two-element array, so the reported presenters never depend on
        // type.
        switch (this.type) {
            case 0:
                return new Presenter[]{
                        defaultPresenter,
                        alternatePresenter};

            case 1:
                return new Presenter[]{
                        defaultPresenter,
                        alternatePresenter};

            default:
                return new Presenter[]{
                        defaultPresenter,
                        alternatePresenter};
        }
    }
}
