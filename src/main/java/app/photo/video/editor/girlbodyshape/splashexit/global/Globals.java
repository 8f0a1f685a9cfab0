/*
 * The album name below is the folder under the external Pictures directory that saves go into.
 */
package app.photo.video.editor.girlbodyshape.splashexit.global;

public class Globals {

	/** The name of the album folder that saved pictures go into. */
	public static final String ALBUM = "BodyShapeEditor";
}
