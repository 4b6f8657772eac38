/*
 * Receives the parsed subtitle list once a subtitle download finishes.
 */
package ca.valdetro.video;

import java.util.ArrayList;

public interface SubsGeneratedListener {
    public void didGenerateSubs(ArrayList<SubTitle> subsList);
}
