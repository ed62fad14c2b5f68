package com.norvorix.ecg.ui.report;

import java.util.List;

/**
 * The JSON inside the SOAP getEcg reply: the record's raw samples, 7500 per lead, lead after lead.
 */
public class EcgResult {
    public List<Integer> resultData;
}
