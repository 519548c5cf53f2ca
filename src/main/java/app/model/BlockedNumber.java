/*
 * Serializable record of one blocked number, mapped field by field to XML elements by Simple XML.
 * Only the comment element may be absent from the stored file.
 */
package app.model;

import org.simpleframework.xml.Element;

public class BlockedNumber {

        @Element
        public long setId;
        @Element
        public long actionId;
        @Element
        public String number;
        @Element (required = false)
        public String comment;
        @Element
        public String number_unformatted;

        /**
         * The zeros and empty strings set here stay in place for any optional element a read
         * leaves out, so comment is never null after loading a file that omits it.
         */
        public BlockedNumber (){
        this.setId = 0;
        this.actionId = 0;
        this.number = "";
        this.comment = "";
        this.number_unformatted = "";
    }
        public BlockedNumber (long setId, long actionId, String number, String number_unformatted, String comment){
        this.setId = setId;
        this.actionId = actionId;
        this.number = number;
        this.comment = comment;
        this.number_unformatted = number_unformatted;
    }
    }
