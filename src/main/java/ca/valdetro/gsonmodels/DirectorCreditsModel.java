/*
 * A director credit, adding nothing but its own type to CreditsModel.
 */
package ca.valdetro.gsonmodels;

public class DirectorCreditsModel extends CreditsModel {

    // Fields
    private static final long serialVersionUID = -4907980277404750256L;

    // Constructors
    public DirectorCreditsModel() {
        super();
    }
}
