/*
 * Mutable holder for a book's core properties: seven strings and two dates, each getter returning
 * what its setter last stored and null until set. The class checks nothing, so empty or null
 * values pass through as given.
 */
package org.minoto.excel.manager.docProps;

import java.util.Date;

/**
 * Core properties of a book
 */
public class Core {
    private String title;
    private String subject;
    private String creator;
    private String keywords;
    private String category;
    private String revision;
    private String lastModifiedBy;
    /**
     * The same Date object the caller passed in; no copy is made here, so a later change to that
     * object shows through getCreated.
     */
    private Date created;
    /**
     * Kept by reference like created, so getModified hands out the stored object itself.
     */
    private Date modified;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public Date getCreated() {
        return created;
    }

    /**
     * Accepts null, which clears the value.
     */
    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }
}
