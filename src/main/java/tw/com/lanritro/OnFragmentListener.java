package tw.com.lanritro;

/**
 * What a page fragment of SPNewMainPage asks of its activity.
 */
public interface OnFragmentListener {

	/** Shows or hides the title-bar button. */
	void onTitleBtnVisible(boolean flag);

	/** The provider list has been loaded; the title bar may change with the user's status. */
	void onLoadSPData();
}
