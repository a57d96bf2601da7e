// Stand-in for the Amazon Appstore's side (not fetched): the answer it hands back for a command.
package com.amazon.venezia.command;

import java.util.Map;

public class SuccessResult {
    private final Map data;

    public SuccessResult(final Map data) {
        this.data = data;
    }

    public Map getData() {
        return this.data;
    }
}
