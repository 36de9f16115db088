/*
 * Pairs a section name, null by default, with an int tag starting at 0.
 */
package galnenix.com.smk.speedapp.model.misc;

import galnenix.com.smk.speedapp.model.BaseModel;

/**
 * Section on list page.
 */

public class SectionModel extends BaseModel {
    public String sectionName = null;
    public int tag = 0;
}
