package ca.valdetro.gsonmodels;

/**
 * Sample output:
       {
            "network": {
                "id": 1,
                "name": "tm<sub>3</sub>n",
                "display_name": "tm3n",
                "package": {},
                "name": "TMN",
                "display_name": "TMN"
            },
            ...
            "content_type": "TR",
            "category": "MOVIE"
        }
 *       
 * */
public class TrailerContentModel extends ContentModel {
    
    /**
     * Declares no fields of its own, so it reads exactly what ContentModel reads.
     */
    private static final long serialVersionUID = -3067420733413360604L;
}
