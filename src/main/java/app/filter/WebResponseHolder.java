/*
 * Wraps one WSWebResponse in a public, reassignable field that the constructor sets.
 */
package app.filter;

import ru.lanlaren.acontactnext.webservices.model.WSWebResponse;

public class WebResponseHolder {





    public WebResponseHolder(WSWebResponse webResponse) {
        this.response = webResponse;
    }

    public WSWebResponse response;

}
