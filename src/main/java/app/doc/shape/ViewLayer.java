package app.doc.shape;

/** The view a page's state is shown in (ViewState.getLayer/setLayer); it holds nothing yet. */
public class ViewLayer {
}
