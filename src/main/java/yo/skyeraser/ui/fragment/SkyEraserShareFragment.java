package yo.skyeraser.ui.fragment;

import rs.lib.locale.RsLocale;

/**
 * The sharing step of the editor, reached only through FragmentTransactionHelper.
 */
public class SkyEraserShareFragment extends SkyEraserBaseFragment {
    @Override
    protected String getTitle() {
        return RsLocale.get("Share");
    }
}
