/*
 * Lets callers query and set whether an adapter shows section headers.
 */
package ca.valdetro.interfaces;

public interface SectionHeaderAdapterInterface {
    boolean hasSectionHeaders();
    void setHasSectionHeaders(boolean hasSectionHeaders);
}
