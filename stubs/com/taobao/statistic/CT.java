// Stand-in for the statistics SDK's control type (com.taobao.statistic.CT): the kind of control
// named in TBS.Page.ctrlClicked. Only the value the app uses is here.
package com.taobao.statistic;

public enum CT {
    Button
}
