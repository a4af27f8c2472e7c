/*
 * Mutable holder for three application properties; each getter returns what its setter last
 * stored, so the strings read null and docSecurity reads 0 until set.
 */
package org.minoto.excel.manager.docProps;

/**
 * Application properties of a book
 */
public class App {
    private String application;
    /**
     * A primitive int, so an unset value cannot be told apart from a stored 0.
     */
    private int docSecurity;
    private String company;

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public int getDocSecurity() {
        return docSecurity;
    }

    public void setDocSecurity(int docSecurity) {
        this.docSecurity = docSecurity;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
