/*
 * An extra: a ContentModel with no fields of its own, told apart only by its type.
 */
package ca.valdetro.gsonmodels;

public class ExtrasContentModel extends ContentModel {

    // Fields
    private static final long serialVersionUID = -4135548542147379832L;

    // Constructors
    public ExtrasContentModel() {
       super();
    }
}
