package com.torbetix.products.datamasker;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ediUtils {

    /**
     * Paired start and exclusive end offsets of the fields in a fixed-width definition line; for
     * example, recTypeS and recTypeE select characters 9 to 12, which getEDIdefinition reads as
     * the record type.
     */
    static int recSequenceS = 0;
    static int recSequenceE = 6;
    static int recLevelS = 6;
    static int recLevelE = 9;
    static int recTypeS = 9;
    static int recTypeE = 13;
    static int recRequiredS = 13;
    static int recRequiredE = 14;
    static int iDS = 14;
    static int iDE = 19;
    static int nameS = 19;
    static int nameE = 89;
    /**
     * Raw text of the segment being assembled, including the line endings between the input lines
     * it spans; it is written back unchanged when the segment is not masked.
     */
    String segmentAnte = "";
    /**
     * Output text that processSegment chooses for the current segment, already ending in the
     * terminator; it is emptied once it has been written.
     */
    String segmentPost = "";
    /**
     * Counts input lines across every masking call on this instance, since none of these methods
     * resets it; maskElement reports it in audit entries and cross-reference warnings.
     */
    int lineCount = 0;
    /**
     * True from a matched ST until its SE; together with the envelope segment IDs, it limits which
     * segments processSegment may mask.
     */
    boolean matchedST = false;
    /**
     * Keeps the read-ahead loops running; readAhead clears it when SE matches, which ends the scan
     * of the transaction.
     */
    boolean matchedSE = false;
    /**
     * Definition index of the last matched ST as set by processSegment; the read-ahead then stores
     * its own moving position here.
     */
    int posST = 1;
    /**
     * Each flag is true only for the single processSegment call that matched ST or SE
     * respectively, because every call resets both first.
     */
    boolean startST = false;
    boolean endST = false;
    /**
     * Default delimiters, used until a line starting with ISA supplies its own.
     */
    String dataElementSeparator = "*";
    String repetitionSeparator = "^";
    String componentElementSeparator = ":";
    String segmentTerminator = "~";
    String regex = "";
    /**
     * Matches from the start of a line through its first word character, so getWSLen can measure
     * the run of non-word characters in front of it.
     */
    static String wsRegex = "[\\W]*[\\w]";
    /**
     * Line ending put back between the lines of a multi-line segment and by rebuildSegment;
     * maskEDIstring sets it from its input, while maskEDIfile uses whatever value it already
     * holds.
     */
    String lf = "\r\n";
    /**
     * Reference values gathered by getMaskRefs during read-ahead, keyed by the definition index of
     * the referenced element, with one entry per occurrence in the current transaction in input
     * order.
     */
    HashMap<Integer, ArrayList<String>> maskRefs = new HashMap<>();
    /**
     * Next position to read in the matching maskRefs list; maskElement advances it after each LOV1
     * lookup, and getMaskRefs resets it to 0.
     */
    HashMap<Integer, Integer> maskRefsIdx = new HashMap<>();

    ediUtils() {
    }

    /**
     * Reads every definition line and builds the matching child for its record type; lines with
     * any other type are ignored. A second pass groups segments that share an ID, are reached
     * through forward nextSegment links and carry only mandatory rules, so that processSegment can
     * try the alternatives when the expected segment fails its rules.
     */
    ediDefinition getEDIdefinition(String ediDefFileName) {
        Datamasker.processOutputs("EDI definition file - " + ediDefFileName);

        ArrayList deflines = null;
        deflines = Datamasker.readfile(ediDefFileName, false);
        ediDefinition edidef = new ediDefinition(ediDefFileName);

        for (int y = 0; y < deflines.size(); y++) {
            String line = deflines.get(y).toString();
            // The record type is read case-insensitively from fixed columns, so every definition
            // line must be at least 13 characters long or substring throws.
            String type = line.substring(recTypeS, recTypeE).toUpperCase();
            if (type.compareTo("HEAD") == 0) {

                ediChild child = new ediHeader(line);
                ediHeader head = (ediHeader) child;

                edidef.children.add(head);
                Datamasker.processOutputs("EDI definition details - " + head.name + " " + head.version + " " + head.timestamp);
            } else if (type.compareTo("SEGM") == 0) {
                ediChild segm = new ediSegment(line);
                edidef.children.add(segm);
            } else if (type.compareTo("ELEM") == 0) {
                ediChild elem = new ediElement(line);

                edidef.children.add(elem);
            } else if (type.compareTo("LOOP") == 0) {
                ediChild loop = new ediLoop(line);

                edidef.children.add(loop);
            } else if (type.compareTo("COMP") == 0) {
                ediChild comp = new ediComposite(line);

                edidef.children.add(comp);
            } else if (type.compareTo("VALS") == 0) {
                ediChild rule = new ediRule(line);

                edidef.children.add(rule);
            } else if (type.compareTo("MASK") == 0) {
                ediChild mask = new ediMask(line);

                edidef.children.add(mask);
            } else if (type.compareTo("MREF") == 0) {
                ediChild maskref = new ediMaskref(line);

                edidef.children.add(maskref);
            }
        }

        // Only segments with value rules take part in grouping, because segments without rules
        // match on their ID alone and need no alternatives.
        for (int m = 0; m < edidef.children.size(); m++) {
            if (edidef.children.get(m).type == Datamasker.EDI_SEGMENT) {
                ediSegment seg = (ediSegment) edidef.children.get(m);
                if (seg.ruleCount > 0) {
                    ArrayList group = new ArrayList();
                    int gEnd = 0;
                    int n;
                    boolean matchedSeg = true;
                    // The group holds definition indices. It starts with this segment and follows
                    // nextSegment links, and a link that does not point further forward ends the
                    // walk.
                    group.add(m);
                    n = m;
                    if (seg.nextSegment > n) {
                        n = seg.nextSegment;
                    } else {
                        matchedSeg = false;
                    }

                    // Find segments that could match this one
                    while (matchedSeg) {
                        // Each following segment with the same ID and its own rules is added and
                        // becomes gEnd. For example, three NM1 segments at indices 10, 20 and 30
                        // give the group [10, 20, 30] with gEnd 30. The first segment with another
                        // ID or without rules stops the walk.
                        if (n > 0) {
                            ediSegment nseg = (ediSegment) edidef.children.get(n);
                            if (nseg.ID.compareTo(seg.ID) == 0 && nseg.ruleCount > 0) {
                                group.add(n);
                                gEnd = n;
                            } else {
                                matchedSeg = false;
                            }

                            if (nseg.nextSegment > n) {
                                n = nseg.nextSegment;
                            } else {
                                matchedSeg = false;
                            }

                        } else {
                            matchedSeg = false;
                        }
                    }

                    // Check that every rule of the candidate segments is mandatory
                    if (group.size() > 1) {
                        matchedSeg = true;
                        n = m;
                        while (matchedSeg) {
                            seg = (ediSegment) edidef.children.get(n);
                            ediRule rule = null;
                            ediElement element;

                            // The rules of a segment are the EDI_RULE children after it whose
                            // level is two deeper than the segment's, taken in order until
                            // ruleCount have been seen; a level 1 segment therefore owns level 3
                            // rules.
                            int rulesToFind = seg.ruleCount;
                            int lvl = seg.level + 2;
                            for (int j = n + 1; j < edidef.children.size() && rulesToFind > 0; j++) {
                                if (edidef.children.get(j).type == Datamasker.EDI_RULE) {
                                    rule = (ediRule) edidef.children.get(j);
                                    if (rule != null && rule.level == lvl) {
                                        rulesToFind--;
                                        element = (ediElement) edidef.children.get(rule.seq - 1);
                                        if (rule.usrRequirement.compareTo("M") != 0) {
                                            group.clear();
                                            matchedSeg = false;
                                        }
                                    }
                                }
                            }

                            // Finding fewer rules than the segment declares also disqualifies the
                            // whole group.
                            if (rulesToFind > 0) {
                                group.clear();
                                matchedSeg = false;
                            }

                            // The check stops once the chain leaves the range from the first
                            // member to gEnd.
                            n = seg.nextSegment;
                            if (n > gEnd || n < m) {
                                matchedSeg = false;
                            }
                        }
                    }

                    // If there are more than one, get them all to list the others in the set of possible matches
                    if (group.size() > 1) {
                        matchedSeg = true;
                        // Each member records the index of every other member, so for [10, 20, 30]
                        // segment 20 gets [10, 30]. m is moved to each member in turn, so the
                        // outer scan resumes after the last member instead of grouping the later
                        // members again.
                        for (int p = 0; p < group.size(); p++) {
                            n = (int) group.get(p);
                            m = n;
                            seg = (ediSegment) edidef.children.get(n);
                            for (int q = 0; q < group.size(); q++) {
                                int ref = (int) group.get(q);
                                if (ref != n) {
                                    seg.group.add(ref);
                                }
                            }
                        }
                    }
                }
            }
        }

        return edidef;
    }

    /**
     * Links the MASK and MREF entries to the definition. Each mask gives its element a column-map
     * index and raises the mask counts of the owning segment and composite; each mask reference
     * marks its element and raises the segment's reference count. Per-transaction totals are then
     * stored on every ST segment, the mask entries are removed, and the collected mask rows are
     * parsed as CSV. Invalid references are reported and passed to Datamasker.FDMExit(1).
     */
    Vector getEDImaprows(ediDefinition definition) {
        Vector rows = new Vector();
        int mapIdx = 0;
        String data = "";

        for (int m = 0; m < definition.children.size(); m++) {
            if (definition.children.get(m).type == Datamasker.EDI_MASK) {
                ediMask mask = (ediMask) definition.children.get(m);
                // A mask with an element index of 0 or less is not linked to any element, but its
                // row is still appended below.
                if (mask.elementIdx > 0) {
                    ediChild child = definition.children.get(mask.elementIdx);
                    if (child == null) {
                        Datamasker.processOutputs("Invalid EDI mask reference " + mask.elementIdx);
                        Datamasker.processErrors("Invalid EDI mask reference " + mask.elementIdx);
                        Datamasker.FDMExit(1);
                    }
                    if (child.type != Datamasker.EDI_ELEMENT) {
                        Datamasker.processOutputs("For EDI masking rules can only apply to elements");
                        Datamasker.processOutputs("Item " + mask.elementIdx + " is not defined as an element");
                        Datamasker.processErrors("For EDI masking rules can only apply to elements");
                        Datamasker.processErrors("Item " + mask.elementIdx + " is not defined as an element");
                        Datamasker.FDMExit(1);
                    }
                    ediElement element = (ediElement) child;
                    // A non-negative mapIdx means an earlier mask already claimed this element, so
                    // a second one is rejected; otherwise the element takes the next index,
                    // counting 0, 1, 2 in mask order.
                    if (element.mapIdx >= 0) {
                        Datamasker.processOutputs("More than one masking rule applied to EDI element " + element.ID + " " + element.name);
                        Datamasker.processErrors("More than one masking rule applied to EDI element " + element.ID + " " + element.name);
                        Datamasker.FDMExit(1);
                    }
                    element.mapIdx = mapIdx++;

                    // Increment any segment mask rule counts
                    for (int n = mask.elementIdx - 1; n > 0; n--) {
                        // The walk goes backward to the nearest segment before the element and
                        // ends there by setting n to 0; index 0 itself is never examined.
                        if (definition.children.get(n).type == Datamasker.EDI_SEGMENT) {
                            ediSegment segment = (ediSegment) definition.children.get(n);

                            segment.maskCount++;
                            n = 0;
                        }
                    }

                    // Increment any composite element mask rule counts
                    if (element.partOfComposite) {
                        // The composite's count rises together with its segment's, so a masked
                        // component is counted in both; maskElements relies on this when it
                        // deducts a composite's count from the segment's remaining total.
                        for (int n = mask.elementIdx - 1; n > 0; n--) {
                            if (definition.children.get(n).type == Datamasker.EDI_COMPOSITE) {
                                ediComposite comp = (ediComposite) definition.children.get(n);

                                comp.maskCount++;
                                n = 0;
                            }
                        }
                    }
                }

                // Rows are collected as CRLF-separated lines for a single CSV parse at the end.
                data = data + mask.maprow + "\r\n";

            } else if (definition.children.get(m).type == Datamasker.EDI_MASKREF) {
                ediMaskref maskref = (ediMaskref) definition.children.get(m);
                ediChild child = definition.children.get(maskref.elementIdx);
                if (child == null) {
                    Datamasker.processOutputs("Invalid EDI mask reference " + maskref.elementIdx);
                    Datamasker.processErrors("Invalid EDI mask reference " + maskref.elementIdx);
                    Datamasker.FDMExit(1);
                }
                if (child.type != Datamasker.EDI_ELEMENT) {
                    Datamasker.processOutputs("For EDI masking rules can only apply to elements");
                    Datamasker.processOutputs("Item " + maskref.elementIdx + " is not defined as an element");
                    Datamasker.processErrors("For EDI masking rules can only apply to elements");
                    Datamasker.processErrors("Item " + maskref.elementIdx + " is not defined as an element");
                    Datamasker.FDMExit(1);
                }
                ediElement element = (ediElement) child;
                // refIdx stores the mask reference's own definition index; getMaskRefs only tests
                // whether it is positive.
                element.refIdx = m;

                // Increment any segment mask reference counts
                for (int n = maskref.elementIdx - 1; n > 0; n--) {
                    if (definition.children.get(n).type == Datamasker.EDI_SEGMENT) {
                        ediSegment segment = (ediSegment) definition.children.get(n);

                        segment.maskRefCount++;
                        n = 0;
                    }
                }
            }
        }

        // Get total counts of objects to mask or use as references (used for buffering segments to cater for LOV1 references)
        // and remove mask objects and their references from the definition
        for (int m = 0; m < definition.children.size(); m++) {
            ediChild child = definition.children.get(m);
            if (child.type == Datamasker.EDI_SEGMENT)
                if (child.ID.compareTo("ST") == 0) {
                    // For each start transaction, get the area to range over, summing the individual segment's counts
                    ediSegment segST = (ediSegment) child;
                    // Scans forward from ST to the next SE and adds up the counts of each segment
                    // and composite in between; the counts of ST and SE themselves are not
                    // included. For example, segments with mask counts 2 and 1 plus a composite
                    // with 1 give maskCountST 4. m then jumps to that SE, so the outer loop
                    // continues after the transaction.
                    for (int n = m + 1; n < definition.children.size(); n++) {
                        ediChild child2 = definition.children.get(n);
                        if (child2.type == Datamasker.EDI_SEGMENT) {
                            if (child2.ID.compareTo("SE") == 0) {
                                m = n;
                                n = definition.children.size();
                            } else {
                                ediSegment seg = (ediSegment) child2;
                                segST.maskCountST += seg.maskCount;
                                segST.maskRefCountST += seg.maskRefCount;
                            }
                        } else if (child2.type == Datamasker.EDI_COMPOSITE) {
                            ediComposite comp = (ediComposite) child2;
                            segST.maskCountST += comp.maskCount;
                            segST.maskRefCountST += comp.maskRefCount;
                        }
                    }
                }
            // Removing with m-- keeps the loop on the same slot, which now holds the next child.
            if (child.type == Datamasker.EDI_MASK || child.type == Datamasker.EDI_MASKREF)
                definition.children.remove(m--);
        }

        // Parse the masking rule rows
        CSVParser1 csvp = new CSVParser1();

        // With no mask rows, the empty Vector is returned rather than parsing an empty string.
        if (data.length() > 0)
            rows = csvp.csvParseData(data);

        return rows;
    }

    /**
     * Returns the length of the leading run of non-word characters, which includes punctuation as
     * well as spaces, measured as everything before the first word character. Example: '  ISA*00'
     * splits into '' and 'SA*00', giving 8 - 5 - 1 = 2; 'ISA' gives 3 - 2 - 1 = 0. A line without
     * any word character, such as '~~', is counted entirely and returns 2.
     */
    int getWSLen(String line) {
        if (line.length() < 1)
            return 0;

        String[] test = line.split(wsRegex, 2);
        int result = 0;

        if (test.length > 1)
            result = line.length() - test[1].length() - 1;
        else
            result = line.length();

        return result;
    }

    /**
     * Masks EDI text held in memory and returns the result. The input is returned unchanged when
     * nothing was written, for example when no segment terminator is ever found. Segment assembly,
     * matching and read-ahead follow the same steps as maskEDIfile, but the output goes into a
     * buffer and read-ahead re-reads lines from the split array.
     */
    String maskEDIstring(String ediString,
                         ediDefinition definition,
                         Vector colmaps) {

        // Character offsets, in a line starting with ISA, of the four delimiters; each delimiter
        // is read as one character.
        int posDataElementSeparator = 3,
                posRepetitionSeparator = 82,
                posComponentElementSeparator = 104,
                posSegmentTerminator = 105;

        boolean delimitersSet = false;

        StringBuffer result = new StringBuffer();

        // The line ending is taken from the input: CRLF if present, otherwise LF, otherwise the
        // whole string is one line and lf stays empty.
        lf = "";
        int lfPos = ediString.indexOf("\r\n");

        if (lfPos > -1)
            lf = "\r\n";
        else {
            lfPos = ediString.indexOf("\n");
            if (lfPos > -1)
                lf = "\n";
        }

        String[] lines = null;

        if (lf.length() > 0)
            lines = ediString.split(lf);
        else {
            lines = new String[1];
            lines[0] = ediString;
        }

        ArrayList<ediChild> definitions = definition.children;
        String trailingData = "";
        String whitespace = "";
        int whitespaceLen = 0;
        ArrayList<Integer> lineBreaks = new ArrayList<>();
        ArrayList<String> segmentElements = new ArrayList<>();
        // Matching starts at definition index 1 and afterwards continues from whatever position
        // processSegment returns.
        int definitionPos = 1;

        matchedST = false;
        // defSTPos is where matching restarts after processSegment runs off the end of the
        // definition chain; it stays 0 when the definition has no ST segment.
        int defSTPos = 0;

        // Find the first start transaction in the definition
        for (int j = 0; j < definitions.size() && defSTPos == 0; j++) {
            if (definitions.get(j).ID.compareTo("ST") == 0 &&
                    definitions.get(j).type == Datamasker.EDI_SEGMENT)
                defSTPos = j;
        }

        for (int k = 0; k < lines.length; k++) {
            String line = lines[k];

            // Leading non-word characters such as indentation are held in whitespace and written
            // in front of the segment's output.
            whitespaceLen = getWSLen(line);
            if (whitespaceLen > 0) {
                whitespace = line.substring(0, whitespaceLen);
                line = line.substring(whitespaceLen);
            }

            lineCount++;

            // read optional/dynamic delimiters
            if (line.startsWith("ISA")) {
                dataElementSeparator = line.substring(posDataElementSeparator, posDataElementSeparator + 1);
                repetitionSeparator = line.substring(posRepetitionSeparator, posRepetitionSeparator + 1);
                componentElementSeparator = line.substring(posComponentElementSeparator, posComponentElementSeparator + 1);
                segmentTerminator = line.substring(posSegmentTerminator, posSegmentTerminator + 1);

                // This pattern is used with String.split. '*' and '^' are escaped and any other
                // separator is quoted, so each is matched literally. A repetition separator that differs
                // from the element separator is added as an alternative, so repetitions split into
                // separate elements too. The pattern is empty until an ISA line has been read.
                if (dataElementSeparator.compareTo("*") == 0)
                    regex = "\\" + dataElementSeparator;
                else
                    regex = Pattern.quote(dataElementSeparator);
                // When the repetition separator differs from the element separator, both split
                // elements; for example, * and ^ give the pattern \*|\^.
                if (repetitionSeparator.compareTo(dataElementSeparator) != 0) {
                    if (repetitionSeparator.compareTo("^") == 0)
                        regex += "|\\" + repetitionSeparator;
                    else
                        regex += "|" + Pattern.quote(repetitionSeparator);
                }
                delimitersSet = true;
            }

            // Text left over from the previous line belongs to a segment that is still open. It is
            // appended to segmentAnte after a line ending, and its element count goes into
            // lineBreaks so that rebuildSegment can put the line break back before that element
            // index. Leftover made only of non-word characters goes to whitespace instead.
            if (trailingData.length() > 0) {
                whitespaceLen = getWSLen(trailingData);
                if (whitespaceLen > 0) {
                    whitespace = trailingData.substring(0, whitespaceLen);
                    trailingData = trailingData.substring(whitespaceLen);
                }

                if (trailingData.length() < 1) {
                    if (whitespaceLen > 0)
                        whitespace += lf;
                } else {
                    String[] elements = trailingData.split(regex, -1);

                    if (segmentAnte.length() > 0)
                        segmentAnte += lf + trailingData;
                    else
                        segmentAnte = trailingData;
                    lineBreaks.add(elements.length);

                }
            }

            boolean moreSegments = true;

            // Get any full segments in the rest of the line
            while (moreSegments) {
                // Each pass takes the text up to the next terminator, prefixed with any open
                // leftover, as one segment; the rest of the line becomes the new leftover.
                int jSegmentTerminator = line.indexOf(segmentTerminator);
                if (jSegmentTerminator > 0) {
                    String tempLine = line;

                    line = trailingData + line.substring(0, jSegmentTerminator);
                    trailingData = tempLine.substring(jSegmentTerminator + 1);
                    segmentAnte += tempLine.substring(0, jSegmentTerminator);

                    // Splitting with limit -1 keeps trailing empty elements, so the seqInSeg
                    // positions stay aligned with the definition; element 0 is the segment ID.
                    String[] elements = line.split(regex, -1);

                    for (int j = 0; j < elements.length; j++) {
                        segmentElements.add(elements[j]);
                    }

                    // Process/mask the segment
                    definitionPos = processSegment(definitionPos, definitions, segmentElements, lineBreaks, colmaps);

                    // A return of 0 means no definition segment matched along the chain, so the
                    // next segment is matched starting from the first ST again.
                    if (definitionPos == 0)
                        definitionPos = defSTPos;

                    // Read ahead through the transaction to collect LOV1 reference values
                    if (startST == true) {
                        ediSegment segST = (ediSegment) definitions.get(posST);
                        maskRefs.clear();
                        maskRefsIdx.clear();
                        if (segST.maskRefCountST > 0) {
                            ArrayList<String> segmentElements2 = new ArrayList<>();
                            String trailingData2 = "";

                            // matchedSE starts true, and readAhead sets it to false on SE, which
                            // stops both loops.
                            matchedSE = true;
                            String line2 = lines[k];

                            for (int y = k; y <= lines.length && matchedSE; y++) {
                                boolean moreSegments2 = true;
                                while (moreSegments2 && matchedSE) {
                                    whitespaceLen = getWSLen(line2);
                                    if (whitespaceLen > 0) {
                                        line2 = line2.substring(whitespaceLen);
                                    }

                                    int jSegmentTerminator2 = line2.indexOf(segmentTerminator);

                                    if (jSegmentTerminator2 > 0) {
                                        String tempLine2 = line2;

                                        line2 = trailingData2 + line2.substring(0, jSegmentTerminator2);
                                        trailingData2 = tempLine2.substring(jSegmentTerminator2 + 1);

                                        String[] elements2 = line2.split(regex, -1);

                                        for (int j = 0; j < elements2.length; j++) {
                                            segmentElements2.add(elements2[j]);
                                        }

                                        // readAhead returns the definition position for the next
                                        // segment, and that position is carried in posST.
                                        posST = readAhead(posST, definitions, segmentElements2);
                                        segmentElements2.clear();
                                        line2 = trailingData2;
                                        trailingData2 = "";
                                    } else {
                                        moreSegments2 = false;
                                        trailingData2 += line2;
                                    }
                                }

                                if (y < lines.length) {
                                    line2 = lines[y];
                                }
                            }
                        }
                    }

                    // Output for each segment is any held prefix, then either the masked text or
                    // the original text with its terminator, each followed by Datamasker.edidelim.
                    if (whitespace.length() > 0) {
                        result.append(whitespace);
                        whitespace = "";
                    }

                    if (trailingData.length() < 1) {
                        if (segmentPost.length() > 0) {
                            result.append(segmentPost + Datamasker.edidelim);
                            segmentPost = "";
                        } else {
                            result.append(segmentAnte + segmentTerminator + Datamasker.edidelim);
                        }
                    } else
                        if (segmentPost.length() > 0) {
                            result.append(segmentPost + Datamasker.edidelim);
                            segmentPost = "";
                        } else {
                            result.append(segmentAnte + segmentTerminator + Datamasker.edidelim);
                        }

                    // State for the next segment is cleared, and the leftover becomes the line to
                    // search after its non-word prefix is moved into whitespace.
                    segmentAnte = "";
                    segmentElements.clear();
                    lineBreaks.clear();
                    line = trailingData;
                    whitespaceLen = getWSLen(line);
                    if (whitespaceLen > 0) {
                        whitespace = line.substring(0, whitespaceLen);
                        line = line.substring(whitespaceLen);
                    }
                } else {
                    moreSegments = false;
                    trailingData += line;
                }
            }
        }

        if (result.length() < 1)
            return ediString;
        else
            return result.toString();
    }

    /**
     * Masks an EDI file line by line and appends the output to scramblefile through
     * Datamasker.filef, using the same segment assembly, matching and read-ahead as maskEDIstring.
     * A missing input file is reported and passed to FDMExit(1). lf is not set here, so line
     * breaks inside multi-line segments use whatever value the field already holds.
     */
    void maskEDIfile(String datafile,
                     ediDefinition definition,
                     Vector colmaps,
                     String scramblefile) {

        int posDataElementSeparator = 3,
                posRepetitionSeparator = 82,
                posComponentElementSeparator = 104,
                posSegmentTerminator = 105;

        boolean delimitersSet = false;

        File f = new File(datafile);
        if (f.exists() != true) {
            Datamasker.processErrors("File " + datafile + " not found");
            Datamasker.processOutputs("File " + datafile + " not found");
            Datamasker.processOutputs("If running on a non windows environment please ensure the file name is in the correct case");
            Datamasker.FDMExit(1);
        }

        ArrayList lines = null;
        lines = Datamasker.readfile(datafile, false);
        ArrayList<ediChild> definitions = definition.children;
        String trailingData = "";
        String whitespace = "";
        int whitespaceLen = 0;
        ArrayList<Integer> lineBreaks = new ArrayList<>();
        ArrayList<String> segmentElements = new ArrayList<>();
        // As in maskEDIstring, matching starts at definition index 1, and defSTPos below is the
        // restart point after a failed match.
        int definitionPos = 1;

        matchedST = false;
        int defSTPos = 0;

        // Find the first start transaction in the definition
        for (int j = 0; j < definitions.size() && defSTPos == 0; j++) {
            if (definitions.get(j).ID.compareTo("ST") == 0 &&
                    definitions.get(j).type == Datamasker.EDI_SEGMENT)
                defSTPos = j;
        }

        for (int x = 0; x < lines.size(); x++) {
            String line = lines.get(x).toString();

            whitespaceLen = getWSLen(line);
            if (whitespaceLen > 0) {
                whitespace = line.substring(0, whitespaceLen);
                line = line.substring(whitespaceLen);
            }

            lineCount++;

            // read optional/dynamic delimiters
            if (line.startsWith("ISA")) {
                dataElementSeparator = line.substring(posDataElementSeparator, posDataElementSeparator + 1);
                repetitionSeparator = line.substring(posRepetitionSeparator, posRepetitionSeparator + 1);
                componentElementSeparator = line.substring(posComponentElementSeparator, posComponentElementSeparator + 1);
                segmentTerminator = line.substring(posSegmentTerminator, posSegmentTerminator + 1);

                if (dataElementSeparator.compareTo("*") == 0)
                    regex = "\\" + dataElementSeparator;
                else
                    regex = Pattern.quote(dataElementSeparator);
                if (repetitionSeparator.compareTo(dataElementSeparator) != 0) {
                    if (repetitionSeparator.compareTo("^") == 0)
                        regex += "|\\" + repetitionSeparator;
                    else
                        regex += "|" + Pattern.quote(repetitionSeparator);
                }
                delimitersSet = true;
            }

            // Leftover from the previous line is treated as in maskEDIstring: it is added to
            // segmentAnte, and its element count marks where rebuildSegment restores the line
            // break.
            if (trailingData.length() > 0) {
                whitespaceLen = getWSLen(trailingData);
                if (whitespaceLen > 0) {
                    whitespace = trailingData.substring(0, whitespaceLen);
                    trailingData = trailingData.substring(whitespaceLen);
                }

                if (trailingData.length() < 1) {
                    if (whitespaceLen > 0)
                        whitespace += lf;
                } else {
                    String[] elements = trailingData.split(regex, -1);

                    if (segmentAnte.length() > 0)
                        segmentAnte += lf + trailingData;
                    else
                        segmentAnte = trailingData;
                    lineBreaks.add(elements.length);

                }
            }

            boolean moreSegments = true;

            // Get any full segments in the rest of the line
            while (moreSegments) {
                int jSegmentTerminator = line.indexOf(segmentTerminator);
                if (jSegmentTerminator > 0) {
                    String tempLine = line;

                    line = trailingData + line.substring(0, jSegmentTerminator);
                    trailingData = tempLine.substring(jSegmentTerminator + 1);
                    segmentAnte += tempLine.substring(0, jSegmentTerminator);

                    String[] elements = line.split(regex, -1);

                    for (int j = 0; j < elements.length; j++) {
                        segmentElements.add(elements[j]);
                    }

                    // Process/mask the segment
                    definitionPos = processSegment(definitionPos, definitions, segmentElements, lineBreaks, colmaps);

                    // A return of 0 restarts matching at the first ST of the definition.
                    if (definitionPos == 0)
                        definitionPos = defSTPos;

                    // Read ahead through the transaction to collect LOV1 reference values
                    if (startST == true) {
                        ediSegment segST = (ediSegment) definitions.get(posST);
                        maskRefs.clear();
                        maskRefsIdx.clear();
                        if (segST.maskRefCountST > 0) {
                            ArrayList<String> segmentElements2 = new ArrayList<>();
                            String trailingData2 = "";
                            String line2 = lines.get(x).toString();

                            matchedSE = true;

                            for (int y = x; y <= lines.size() && matchedSE; y++) {
                                boolean moreSegments2 = true;
                                while (moreSegments2 && matchedSE) {
                                    whitespaceLen = getWSLen(line2);
                                    if (whitespaceLen > 0)
                                        line2 = line2.substring(whitespaceLen);

                                    int jSegmentTerminator2 = line2.indexOf(segmentTerminator);

                                    if (jSegmentTerminator2 > 0) {
                                        String tempLine2 = line2;

                                        line2 = trailingData2 + line2.substring(0, jSegmentTerminator2);
                                        trailingData2 = tempLine2.substring(jSegmentTerminator2 + 1);

                                        String[] elements2 = line2.split(regex, -1);

                                        for (int j = 0; j < elements2.length; j++) {
                                            segmentElements2.add(elements2[j]);
                                        }

                                        posST = readAhead(posST, definitions, segmentElements2);
                                        segmentElements2.clear();
                                        line2 = trailingData2;
                                        trailingData2 = "";
                                    } else {
                                        moreSegments2 = false;
                                        trailingData2 += line2;
                                    }
                                }

                                if (y < lines.size()) {
                                    line2 = lines.get(y).toString();
                                }
                            }
                        }
                    }

                    // Output is appended to scramblefile piece by piece instead of being buffered.
                    if (whitespace.length() > 0) {
                        Datamasker.filef.appendFile(scramblefile, whitespace);
                        whitespace = "";
                    }

                    if (trailingData.length() < 1) {
                        if (segmentPost.length() > 0) {
                            Datamasker.filef.appendFile(scramblefile, segmentPost + Datamasker.edidelim);
                            segmentPost = "";
                        } else
                            Datamasker.filef.appendFile(scramblefile, segmentAnte + segmentTerminator + Datamasker.edidelim);
                    } else {
                        if (segmentPost.length() > 0) {
                            Datamasker.filef.appendFile(scramblefile, segmentPost + Datamasker.edidelim);
                            segmentPost = "";
                        } else
                            Datamasker.filef.appendFile(scramblefile, segmentAnte + segmentTerminator + Datamasker.edidelim);
                    }

                    segmentAnte = "";
                    segmentElements.clear();
                    lineBreaks.clear();
                    line = trailingData;
                    whitespaceLen = getWSLen(line);
                    if (whitespaceLen > 0) {
                        whitespace = line.substring(0, whitespaceLen);
                        line = line.substring(whitespaceLen);
                    }
                } else {
                    moreSegments = false;
                    trailingData += line;
                }
            }
        }
    }

    /**
     * Matches one segment's elements against the definition like processSegment, but without the
     * group fallback and without masking. On a match, it records any reference values with
     * getMaskRefs and clears matchedSE at SE to end the read-ahead. On a mismatch, it moves to the
     * loop's nextSegment when the segment is marked firstInLoop, otherwise to the segment's own
     * nextSegment, and tries again recursively; a position of 0 or less is returned as it is.
     */
    int readAhead(int pos, ArrayList<ediChild> definitions, ArrayList<String> elements) {
        // Once SE has been seen, any further segments on the same line leave the position
        // unchanged.
        if (matchedSE != true)
            return pos;
        boolean segMatched = false;
        ediSegment seg = (ediSegment) definitions.get(pos);
        int newPos = pos;

        // A segment matches when its ID equals element 0 and, if it has rules, the regex of each
        // mandatory rule matches the whole element at that rule's seqInSeg; optional rules are
        // counted but not tested.
        if (seg.ID.compareTo(elements.get(0)) == 0) {
            if (seg.ruleCount == 0)
                segMatched = true;
            else {
                ediRule rule = null;
                ediElement element;

                int rulesToFind = seg.ruleCount;
                int lvl = seg.level + 2;
                segMatched = true;
                for (int j = pos + 1; j < definitions.size() && rulesToFind > 0; j++) {
                    if (definitions.get(j).type == Datamasker.EDI_RULE) {
                        rule = (ediRule) definitions.get(j);
                        if (rule != null && rule.level == lvl) {
                            rulesToFind--;
                            // rule.seq is one more than the definition index of the element the
                            // rule tests.
                            element = (ediElement) definitions.get(rule.seq - 1);
                            if (rule.usrRequirement.compareTo("M") == 0) {
                                if (elements.get(element.seqInSeg).matches(rule.value) != true)
                                    segMatched = false;
                            }
                        }
                    }
                }

                if (rulesToFind > 0)
                    segMatched = false;
            }
        }

        if (segMatched != true) {
            if (seg.firstInLoop == true) {
                ediLoop loop = (ediLoop) definitions.get(seg.loopRef);
                pos = loop.nextSegment;
            } else {
                pos = seg.nextSegment;
            }
            if (pos > 0) {
                if (matchedSE)
                    newPos = readAhead(pos, definitions, elements);
            } else
                newPos = pos;
        } else {

            if (seg.maskRefCount > 0)
                getMaskRefs(definitions, seg, elements);

            if (seg.ID.compareTo("SE") == 0)
                matchedSE = false;

            // After a plain match, the position stays on this segment, so a repeat of it can match
            // again; a segment marked firstInLoop advances to its nextSegment instead.
            if (seg.firstInLoop == true)
                newPos = seg.nextSegment;
        }

        return newPos;
    }

    /**
     * Finds the definition segment that matches the parsed elements, starting at pos and following
     * nextSegment or loop links recursively, then sets segmentPost to either the masked rebuild or
     * the original text. Returns the position for the next segment: the matched segment itself,
     * its nextSegment when it is marked firstInLoop, or the end-of-chain value when nothing
     * matched. A pos of 0 returns at once.
     */
    int processSegment(int pos, ArrayList<ediChild> definitions, ArrayList<String> elements, ArrayList<Integer> breaks, Vector colmaps) {
        boolean segMatched = false;
        if (pos == 0)
            return pos;
        ediSegment seg = (ediSegment) definitions.get(pos);
        int newPos = pos;

        // startST and endST describe only the result of this call, so callers must check them as
        // soon as it returns.
        startST = false;
        endST = false;
        if (Datamasker.diags > 3)
            System.out.println("  start " + seg.ID + " " + pos + " " + elements.get(0));
        // The matching rule is the same as in readAhead; for example, a mandatory rule with value
        // BY|ST on element 1 accepts N1*BY but not N1*SE, because matches needs the whole element
        // to fit.
        if (seg.ID.compareTo(elements.get(0)) == 0) {
            if (seg.ruleCount == 0)
                segMatched = true;
            else {
                ediRule rule = null;
                ediElement element;

                int rulesToFind = seg.ruleCount;
                int lvl = seg.level + 2;
                segMatched = true;
                for (int j = pos + 1; j < definitions.size() && rulesToFind > 0; j++) {
                    if (definitions.get(j).type == Datamasker.EDI_RULE) {
                        rule = (ediRule) definitions.get(j);
                        if (rule != null && rule.level == lvl) {
                            rulesToFind--;
                            element = (ediElement) definitions.get(rule.seq - 1);
                            if (rule.usrRequirement.compareTo("M") == 0) {
                                if (elements.get(element.seqInSeg).matches(rule.value) != true)
                                    segMatched = false;
                            }
                        }
                    }
                }

                if (rulesToFind > 0)
                    segMatched = false;

                // Check the other possibilities to see if any have perfect matches (only valid if there is a group count)
                if (!segMatched) {
                    if (seg.group.size() > 0) {
                        int groupPos = matchGroup(seg, elements, definitions);
                        if (groupPos > 0) {
                            pos = groupPos;
                            seg = (ediSegment) definitions.get(pos);
                            segMatched = true;
                        }
                    }
                }
            }
        }

        // Without a match, the search moves on to the next candidate. Running past the end of the
        // chain leaves the segment unmasked and returns the end value.
        if (segMatched != true) {
            if (seg.firstInLoop == true) {
                ediLoop loop = (ediLoop) definitions.get(seg.loopRef);
                pos = loop.nextSegment;
            } else
                pos = seg.nextSegment;
            if (pos > 0)
                newPos = processSegment(pos, definitions, elements, breaks, colmaps);
            else {
                segmentPost = segmentAnte + segmentTerminator;
                newPos = pos;
            }
        } else {

            if (Datamasker.diags > 3)
                Datamasker.processOutputs("EDI seg matched " + seg.ID + " " + seg.seq);
            // Matching ST opens a transaction and flags the caller to start the read-ahead from
            // this position.
            if (seg.ID.compareTo("ST") == 0) {
                matchedST = true;
                startST = true;
                posST = pos;
            }

            // Only mask the segment if in a transaction or the envelope
            if (seg.maskCount > 0 && (matchedST || seg.ID.compareTo("ISA") == 0 || seg.ID.compareTo("GS") == 0 || seg.ID.compareTo("GE") == 0 || seg.ID.compareTo("IEA") == 0)) {
                maskElements(seg.ID, definitions, seg, elements, colmaps);
                segmentPost = rebuildSegment(elements, breaks);
                if (Datamasker.diags > 2) {
                    Datamasker.processOutputs("EDI seg ante " + segmentAnte + segmentTerminator);
                    Datamasker.processOutputs("EDI seg post " + segmentPost);
                }
            } else
                segmentPost = segmentAnte + segmentTerminator;

            // SE closes the transaction, so later segments other than the envelope ones are not
            // masked until the next ST.
            if (seg.ID.compareTo("SE") == 0) {
                matchedST = false;
                endST = true;
            }

            if (seg.firstInLoop == true)
                newPos = seg.nextSegment;
        }

        return newPos;
    }

    /**
     * Tries each alternative segment of the group in stored order with the same mandatory-rule
     * test and returns the index of the first one that passes. 0 means none passed, and the caller
     * treats only positive results as a match.
     */
    int matchGroup(ediSegment seg, ArrayList<String> elements, ArrayList<ediChild> definitions) {
        for (int j1 = 0; j1 < seg.group.size(); j1++) {
            int k = (Integer) seg.group.get(j1);
            ediSegment gSeg = (ediSegment) definitions.get(k);
            ediRule rule = null;
            ediElement element;

            int rulesToFind = gSeg.ruleCount;
            int lvl = gSeg.level + 2;
            boolean segMatched = true;
            for (int j2 = k + 1; j2 < definitions.size() && rulesToFind > 0; j2++) {
                if (definitions.get(j2).type == Datamasker.EDI_RULE) {
                    rule = (ediRule) definitions.get(j2);
                    if (rule != null && rule.level == lvl) {
                        rulesToFind--;
                        element = (ediElement) definitions.get(rule.seq - 1);
                        if (rule.usrRequirement.compareTo("M") == 0) {
                            if (elements.get(element.seqInSeg).matches(rule.value) != true)
                                segMatched = false;
                        }
                    }
                }
            }
            if (rulesToFind > 0)
                segMatched = false;
            if (segMatched == true)
                return k;
        }

        return 0;
    }

    /**
     * Joins the elements with the data element separator, appends the segment terminator, and
     * inserts lf before each element index listed in breaks. breaks must be ascending, because
     * only the next unused entry is compared. Example with default delimiters: elements N1, BY,
     * ACME and breaks [2] give N1*BY*, a line ending, then ACME~.
     */
    public String rebuildSegment(ArrayList<String> elements, ArrayList<Integer> breaks) {
        String result = "";
        int k = 0;

        for (int j = 0; j < elements.size(); j++) {
            if (k < breaks.size())
                if (breaks.get(k) == j) {
                    result += lf;
                    k++;
                }
            if ((j + 1) < elements.size())
                result += elements.get(j) + dataElementSeparator;
            else
                result += elements.get(j);
        }

        return result + segmentTerminator;
    }

    /**
     * Applies every mask of the segment by walking its definition children from seg.seq + 1, the
     * segment's definition index, until maskCount masks are used up. A masked element takes its
     * column map from colmaps at mapIdx and is replaced in elements at seqInSeg. A composite with
     * masked components is split on the component separator, each masked component is replaced,
     * and the parts are joined back into one element.
     */
    public void maskElements(String segRef, ArrayList<ediChild> definitions, ediSegment seg, ArrayList<String> elements, Vector colmaps) {
        int j1 = seg.seq + 1;
        ArrayList<String> compositeElements = null;
        columnMap map = null;
        ediElement element = null;
        ediComposite composite = null;

        // j2 counts the masks still to apply, and the loop ends only when it reaches 0.
        int j2 = seg.maskCount;
        for (; j2 > 0; ) {
            int j3 = j1;
            if (j3 < definitions.size()) {
                ediChild child = definitions.get(j3);
                if (child.type == Datamasker.EDI_ELEMENT) {
                    element = (ediElement) child;
                    if (element.mapIdx >= 0) {
                        j2--;
                        boolean doMask = true;
                        map = (columnMap) colmaps.get(element.mapIdx);
                        int j4 = element.seqInSeg;
                        // An element missing from the data is left alone when keepnulls is y.
                        // Otherwise the list is padded with empty elements up to that position;
                        // for example, 3 elements and seqInSeg 5 add three empties, so index 5
                        // exists.
                        if (j4 >= elements.size()) {
                            if (map.keepnulls.compareToIgnoreCase("y") == 0)
                                doMask = false;
                            else {
                                for (int j5 = elements.size(); j5 <= j4; j5++)
                                    elements.add("");
                            }
                        }
                        if (doMask)
                            elements.set(j4, maskElement(segRef, element, map, elements.get(j4), elements));
                    }
                } else if (child.type == Datamasker.EDI_COMPOSITE) {
                    composite = (ediComposite) child;
                    if (composite.maskCount > 0) {
                        // The composite's masks were also counted in the segment's maskCount, so
                        // they are deducted here in one step.
                        j2 -= composite.maskCount;
                        boolean doMask = true;
                        int j4 = composite.seqInSeg;
                        // A composite absent from the data is never created, whatever keepnulls
                        // says.
                        if (j4 >= elements.size()) {
                            doMask = false;
                        }
                        if (doMask) {
                            if (compositeElements == null) {
                                compositeElements = new ArrayList<>();
                                String tempElement = elements.get(j4);
                                String[] tempElements = tempElement.split(componentElementSeparator, -1);
                                for (int z = 0; z < tempElements.length; z++) {
                                    compositeElements.add(tempElements[z]);
                                }
                            }
                            // j6 is the zero-based component position and counts only element
                            // children among the elementCount children that follow the composite.
                            int j6 = -1;
                            int j7 = j3 + composite.elementCount;
                            for (int j5 = j3 + 1; j5 <= j7; j5++) {
                                ediChild child2 = definitions.get(j5);
                                if (child2.type == Datamasker.EDI_ELEMENT) {
                                    j6++;
                                    ediElement element2 = (ediElement) child2;
                                    if (element2.mapIdx >= 0) {
                                        map = (columnMap) colmaps.get(element2.mapIdx);
                                        // A component missing from the split value is skipped when
                                        // keepnulls is y, otherwise one empty component is
                                        // appended for it.
                                        if (compositeElements.size() <= j6) {
                                            if (map.keepnulls.compareToIgnoreCase("y") == 0)
                                                doMask = false;
                                            else
                                                compositeElements.add("");
                                        }
                                        if (doMask)
                                            compositeElements.set(j6, maskElement(segRef, element2, map, compositeElements.get(j6), elements));
                                    }
                                }
                            }
                        }

                        // Components are rejoined with the component separator and written back at
                        // the composite's position; compositeElements is reset, so the next
                        // composite is split afresh.
                        if (compositeElements != null) {
                            String newComposite = "";

                            for (int k = 0; k < compositeElements.size(); k++) {
                                if ((k + 1) < compositeElements.size())
                                    newComposite += compositeElements.get(k) + componentElementSeparator;
                                else
                                    newComposite += compositeElements.get(k);
                            }

                            elements.set(j4, newComposite);
                            compositeElements = null;
                        }
                    }
                }

                // j1 advances by one definition child on each pass.
                j1 = j3 + 1;
            }
        }
    }


    /**
     * For each of the segment's maskRefCount references, finds the next element after the last one
     * taken whose refIdx is positive, and appends its value from this occurrence to the maskRefs
     * list under that element's definition index, resetting its read index to 0. Repeated segments
     * within a transaction therefore build lists in input order; for example, three N1 loops give
     * three values under the same key.
     */
    public void getMaskRefs(ArrayList<ediChild> definitions, ediSegment seg, ArrayList<String> elements) {
        int j1 = seg.seq + 1;
        ArrayList<String> compositeElements = null;
        ediElement element = null;
        ediComposite composite = null;
        // seqInComposite is reset at each composite and raised for each element, so for an element
        // that follows a composite it gives the element's zero-based component position.
        int seqInComposite = -1;

        for (int j2 = 0; j2 < seg.maskRefCount; j2++) {
            for (int j3 = j1; j3 < definitions.size(); j3++) {
                ediChild child = definitions.get(j3);
                if (child.type == Datamasker.EDI_COMPOSITE) {
                    composite = (ediComposite) child;
                    seqInComposite = -1;
                } else if (child.type == Datamasker.EDI_ELEMENT) {
                    seqInComposite++;
                    element = (ediElement) child;
                    if (element.refIdx > 0) {
                        String newref = "";
                        ArrayList<String> currentRefs = maskRefs.get(j3);

                        if (currentRefs == null)
                            currentRefs = new ArrayList<>();
                        else {
                            maskRefs.remove(j3);
                            maskRefsIdx.remove(j3);
                        }
                        // A component value is taken from the composite's element after splitting
                        // it on the component separator. A missing composite or component leaves
                        // the value empty, and that empty value is still added to the list.
                        if (element.partOfComposite) {
                            int j4 = composite.seqInSeg;
                            if (j4 < elements.size()) {
                                compositeElements = new ArrayList<>();
                                String tempElement = elements.get(j4);
                                String[] tempElements = tempElement.split(componentElementSeparator, -1);
                                for (int z = 0; z < tempElements.length; z++) {
                                    compositeElements.add(tempElements[z]);
                                }
                                if (compositeElements.size() > seqInComposite)
                                    newref = compositeElements.get(seqInComposite);
                            }
                        } else {
                            int j4 = element.seqInSeg;
                            if (j4 < elements.size())
                                newref = elements.get(j4);
                        }

                        currentRefs.add(newref);
                        maskRefs.put(j3, currentRefs);
                        maskRefsIdx.put(j3, 0);
                        // The next reference search starts after this element, and break ends the
                        // inner scan.
                        j1 = j3 + 1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the masked value for one element or component. It applies any WHERE condition,
     * adapts the value to the element's data type, resolves LOV seedlist positions, passes
     * non-LOV1 functions to Datamasker.resolveFunction and takes LOV1 values from the matching
     * seed entry. It then applies cross-referencing, fits the result to the element's size rules
     * and writes an audit entry.
     */
    public String maskElement(String segRef, ediElement elementDef, columnMap map, String elementValue, ArrayList<String> elements) {
        DecimalFormat df = null;
        String result = "";
        Object maskedValue = "";
        String tempValue = elementValue;
        String dateformat = elementDef.dateFormat;

        // A date format on the column map overrides the one in the element definition.
        if (map.dateformat.length() > 0)
            dateformat = map.dateformat;

        boolean isNn = false;

        if (Datamasker.diags > 3)
            Datamasker.processOutputs("EDI mask " + segRef + "/" + elementDef.ID + " " + map.function + "(" + map.parm1 + "," + map.parm2 + "," + map.parm3 + "," + map.parm4 + ") " + map.notes + " " + elementValue);
        // An empty value with keepnulls y skips all masking and returns an empty string, though
        // the audit entry below is still written.
        if (elementValue.length() >= 1 || map.keepnulls.compareToIgnoreCase("y") != 0) {

            // Check if a WHERE clause has been supplied and apply it to see if the data is to be masked
            if (map.notes.length() > 6 && map.notes.startsWith("WHERE ")) {
                boolean wherePassed = true;

                // The condition is a number, an operator and a value, such as WHERE 42=^X, where
                // the number runs up to the first non-digit. Text with no non-digit returns the
                // element unmasked, and text starting with a non-digit applies no condition.
                String elementRef = map.notes.substring(6).trim();
                Pattern pattern = Pattern.compile("\\D");
                Matcher matcher = pattern.matcher(elementRef);

                int k = 0;
                if (matcher.find() != true)
                    return elementValue;
                k = matcher.start();

                if (k > 0) {
                    String compOp = elementRef.substring(k).trim();

                    elementRef = elementRef.substring(0, k);
                    String compVal = "";
                    // Two-character operators are checked first, so >= is not read as >.
                    if (compOp.startsWith(">=") || compOp.startsWith("<=") || compOp.startsWith("<>") || compOp.startsWith("IN")) {
                        compVal = compOp.substring(2);
                        compOp = compOp.substring(0, 2);
                    } else {
                        compVal = compOp.substring(1);
                        compOp = compOp.substring(0, 1);
                    }

                    try {
                        // The number is a definition sequence, converted to a position in this
                        // segment relative to the current element. Example: an element with seq 40
                        // at seqInSeg 2 and WHERE 42 gives 42 - 40 + 2 + 1 = 5. A non-numeric
                        // reference or any other exception fails the condition.
                        int j = Integer.parseInt(elementRef) - elementDef.seq + elementDef.seqInSeg + 1;
                        if (j >= elements.size())
                            wherePassed = false;
                        else {
                            // = and IN use a whole-string regex match, so IN takes an alternation
                            // such as A|B. The ordering operators compare strings lexically, so 10
                            // counts as less than 9. Any other operator fails the condition.
                            if (compOp.compareTo("=") == 0 || compOp.compareTo("IN") == 0) {
                                if (elements.get(j).matches(compVal) != true)
                                    wherePassed = false;
                            } else if (compOp.compareTo("<>") == 0) {
                                if (elements.get(j).compareTo(compVal) == 0)
                                    wherePassed = false;
                            } else if (compOp.compareTo(">") == 0) {
                                if (elements.get(j).compareTo(compVal) <= 0)
                                    wherePassed = false;
                            } else if (compOp.compareTo("<") == 0) {
                                if (elements.get(j).compareTo(compVal) >= 0)
                                    wherePassed = false;
                            } else if (compOp.compareTo(">=") == 0) {
                                if (elements.get(j).compareTo(compVal) < 0)
                                    wherePassed = false;
                            } else if (compOp.compareTo("<=") == 0) {
                                if (elements.get(j).compareTo(compVal) > 0)
                                    wherePassed = false;
                            } else
                                wherePassed = false;
                        }
                    } catch (Exception ex) {
                        wherePassed = false;
                    }
                }

                if (wherePassed != true)
                    return elementValue;
            }

            // Build any Decimal formatting required
            if (elementDef.dataType.compareTo("TM") == 0) {
                elementValue = "20000101" + elementValue;

                dateformat = "yyyyMMdd" + elementDef.dateFormat;

                while (elementValue.length() < dateformat.length()) {
                    elementValue += "0";
                }
                if (elementValue.length() > dateformat.length())
                    elementValue = elementValue.substring(0, dateformat.length());
            } else if (elementDef.dataType.startsWith("R")) {
                // The DecimalFormat built from the original value and the element's precision is
                // applied to the masked result further down.
                df = genfunctions.getDecimalFormat(elementValue, elementDef.precision);
            } else if (elementDef.dataType.startsWith("N")) {
                // For N types with a scale, the implied decimal point is made explicit before
                // masking and removed again afterwards through isNn. Example: with scale 2, zero
                // padding turns 5 into 0.05 and -5 into -0.05, keeping at least one digit before
                // the point.
                if (elementDef.scale > 0) {
                    isNn = true;
                    if (elementValue.length() > 0) {
                        if (elementValue.startsWith("-")) {
                            while (elementValue.length() - 2 < elementDef.scale)
                                elementValue = "-0" + elementValue.substring(1);
                        } else {
                            while (elementValue.length() - 1 < elementDef.scale)
                                elementValue = "0" + elementValue;
                        }
                        int j1 = elementValue.length() - elementDef.scale;
                        elementValue = elementValue.substring(0, j1) + "." + elementValue.substring(j1);
                    }
                }
                df = genfunctions.getDecimalFormat(elementValue, elementDef.precision);
            }

            int seedlistIndex = -1;
            int size = 0;
            intColumnSequence columnSequence = null;
            String valRandlovID = null;
            ArrayList<String> refVals;
            int refID = 0;

            // Get a reference segment value for resolving LOV1 seedlists
            if (map.function.compareToIgnoreCase("SEQLOV1") == 0 || map.function.compareToIgnoreCase("RANDLOV1") == 0 || map.function.compareToIgnoreCase("HASHLOV1") == 0) {
                // parm3 gives the maskRefs key, which is the definition index of the referenced
                // element. maskRefsIdx picks which collected occurrence to use, and an index past
                // the end falls back to the last value; for example, a third read of a two-value
                // list gives the second value.
                if (maskRefs != null && maskRefsIdx != null && map.parm3.length() > 0) {
                    refID = Integer.parseInt(map.parm3);
                    refVals = maskRefs.get(refID);
                    Integer refIdx = maskRefsIdx.get(refID);
                    if (refIdx != null) {
                        if (refIdx >= refVals.size()) {
                            refIdx = refVals.size() - 1;
                            valRandlovID = refVals.get(refIdx);
                        }
                        valRandlovID = refVals.get(refIdx);

                        if (Datamasker.diags > 3)
                            Datamasker.processOutputs("EDI valRandlovID=" + valRandlovID);
                    }
                }

                // Without a reference, valRandlovID becomes an empty string and a warning naming
                // the seedlist is logged.
                if (valRandlovID == null)
                    valRandlovID = "";

                if (valRandlovID.length() < 1)
                    Datamasker.processOutputs("Warning - reference not found for LOV1 seedlist " + map.parm1);
            }

            int lov1Idx = -1;
            seedValue lov1list = null;

            // Build or fetch the column sequence for LOV seedlists
            if (map.function.compareToIgnoreCase("RANDLOV") == 0 || map.function.compareToIgnoreCase("SEQLOV") == 0
                    || map.function.compareToIgnoreCase("RANDLOV1") == 0 || map.function.compareToIgnoreCase("SEQLOV1") == 0
                    || map.function.compareToIgnoreCase("HASHLOV") == 0 || map.function.compareToIgnoreCase("HASHLOV1") == 0) {
                // Sequences are stored by name: EDI--- plus parm1 cut at its first dot, so parm1
                // cities.txt gives EDI---cities. Because of the prefix, any dot in parm1 is at a
                // positive position.
                String seedlistname = "EDI---" + map.parm1;
                int pos = seedlistname.indexOf(".");
                if (pos > 0)
                    seedlistname = seedlistname.substring(0, pos);

                // If using an LOV1 seedlist, make the seedlistname the seedlist name and reference ID
                if (map.function.compareToIgnoreCase("RANDLOV1") == 0 || map.function.compareToIgnoreCase("SEQLOV1") == 0 || map.function.compareToIgnoreCase("HASHLOV1") == 0) {
                    // For LOV1, the reference value is appended to the name, for example
                    // EDI---cities plus NY, so each reference value keeps its own sequence. The
                    // seed entry whose category is parm1 and whose ID equals the reference
                    // supplies the value list and its size.
                    seedlistname += valRandlovID;
                    ArrayList<seedValue> temp = Datamasker.getSeedValues(map.parm1);

                    for (int j = 0; j < temp.size(); j++) {
                        if (temp.get(j).category.compareTo(map.parm1) == 0 &&
                                temp.get(j).ID.compareTo(valRandlovID) == 0) {
                            lov1Idx = j;
                            break;
                        }
                    }

                    if (lov1Idx >= 0) {
                        lov1list = temp.get(lov1Idx);
                        size = lov1list.values.size();
                    }
                } else {
                    if (map.seedlist != null)
                        size = map.seedlist.size();
                }

                // A sequence is created on first use: RANDLOV and RANDLOV1 start at getINTRANGE(1,
                // size), the other functions at -1. Existing sequences are fetched from Datamasker
                // by name.
                if (Datamasker.sequenceexists(seedlistname) != true) {
                    int firstindex = -1;
                    if (map.function.compareToIgnoreCase("RANDLOV") == 0 || map.function.compareToIgnoreCase("RANDLOV1") == 0)
                        firstindex = randfunctions.getINTRANGE(1, size);
                    columnSequence = new intColumnSequence(seedlistname, firstindex, size);
                    Datamasker.columnsequences.addElement(columnSequence);
                } else
                    columnSequence = Datamasker.getSequence(seedlistname);

                // Notes of ExistingSeed leave both the sequence position and the reference index
                // unchanged, so this call reads the same position as the previous call on that
                // sequence.
                if (map.notes.compareToIgnoreCase("ExistingSeed") != 0) {

                    // Increment the refVals index ready for the next call
                    if (refID > 0) {
                        Integer refIdx = maskRefsIdx.get(refID);

                        if (refIdx != null) {
                            Integer integer = refIdx;
                            refIdx += 1;
                            maskRefsIdx.remove(refID);
                            maskRefsIdx.put(refID, refIdx);
                        }
                    }

                    // SEQ functions add one and wrap to 0 at seedsize; with seedsize 3, for
                    // example, the position cycles 1, 2, 0. Every other function, including
                    // HASHLOV and HASHLOV1, draws a new random position unless the map's seedlist
                    // is null or has at most one entry.
                    for (int v = 0; v < Datamasker.columnsequences.size(); v++) {
                        intColumnSequence temp2 = (intColumnSequence) Datamasker.columnsequences.elementAt(v);
                        if (temp2.colname.compareToIgnoreCase(seedlistname) == 0) {
                            // Increment the sequence
                            if (map.function.compareToIgnoreCase("SEQLOV") == 0 || map.function.compareToIgnoreCase("SEQLOV1") == 0) {
                                columnSequence.seqnumber++;
                                if (columnSequence.seqnumber >= columnSequence.seedsize)
                                    columnSequence.seqnumber = 0;
                                Datamasker.columnsequences.setElementAt(columnSequence, v);
                                break;
                            } else {
                                if (map.seedlist == null || map.seedlist.size() <= 1)
                                    break;

                                columnSequence.seqnumber = randfunctions.getINTRANGE(1, size);
                                Datamasker.columnsequences.setElementAt(columnSequence, v);
                                break;
                            }
                        }
                    }
                }
                // A position of -1 from a new sequence is raised to 0 so it can index a list.
                seedlistIndex = columnSequence.seqnumber;
                if (seedlistIndex < 0)
                    seedlistIndex = 0;
            }

            // Non-LOV1 functions, including the plain LOV ones with the computed seedlistIndex,
            // are resolved with the element's size, masking type and precision.
            if (map.function.compareToIgnoreCase("SEQLOV1") != 0 && map.function.compareToIgnoreCase("RANDLOV1") != 0 && map.function.compareToIgnoreCase("HASHLOV1") != 0) {
                maskedValue = Datamasker.resolveFunction(map.function, map.parm1, map.parm2, map.parm3, map.parm4, map.keepnulls, dateformat, map.seedlist,
                        elementValue,
                        elementDef.maxSize,
                        elementDef.maskingDataType,
                        "file",
                        map.replacelist,
                        elementDef.precision,
                        "",
                        elementDef.ID,
                        "",
                        0,
                        map.crossrefdent,
                        "",
                        null,
                        seedlistIndex,
                        false,
                        "",
                        "",
                        false,
                        map.substrstart,
                        map.substrlength,
                        null,
                        null,
                        null,
                        null,
                        null);
            } else {
                // LOV1 values come from entry seedlistIndex of the reference's seed list. A parm2
                // of 1 returns the reference value itself, 2 to 9 return that value field, and an
                // empty parm2 means 2; any other parm2 leaves the result empty. When no seed list
                // was found, the original value is kept.
                if (seedlistIndex >= 0 && lov1Idx >= 0) {
                    seed s = lov1list.values.get(seedlistIndex);

                    if (map.parm2.length() > 0) {
                        if (map.parm2.compareToIgnoreCase("1") == 0)
                            maskedValue = valRandlovID;
                        else if (map.parm2.compareToIgnoreCase("2") == 0)
                            maskedValue = s.rd_ref_value2;
                        else if (map.parm2.compareToIgnoreCase("3") == 0)
                            maskedValue = s.rd_ref_value3;
                        else if (map.parm2.compareToIgnoreCase("4") == 0)
                            maskedValue = s.rd_ref_value4;
                        else if (map.parm2.compareToIgnoreCase("5") == 0)
                            maskedValue = s.rd_ref_value5;
                        else if (map.parm2.compareToIgnoreCase("6") == 0)
                            maskedValue = s.rd_ref_value6;
                        else if (map.parm2.compareToIgnoreCase("7") == 0)
                            maskedValue = s.rd_ref_value7;
                        else if (map.parm2.compareToIgnoreCase("8") == 0)
                            maskedValue = s.rd_ref_value8;
                        else if (map.parm2.compareToIgnoreCase("9") == 0)
                            maskedValue = s.rd_ref_value9;
                    } else
                        maskedValue = s.rd_ref_value2;
                } else
                    maskedValue = tempValue;
            }

            // The original value is restored so that the size fitting and the audit below use it
            // rather than the TM- or N-adapted form.
            if (maskedValue == null)
                result = "";
            else
                result = maskedValue.toString();
            elementValue = tempValue;

            // Drops the eight-character date prefix that was added for TM values.
            if (elementDef.dataType.compareTo("TM") == 0) {
                if (result.length() > 8) {
                    result = result.substring(8);
                }
            }

            // The masked result must parse as a double here for the decimal format to be applied.
            if (df != null) {
                result = df.format(Double.parseDouble(result));
            }

            // Cross-referencing applies only when the original fits within
            // Datamasker.rx_old_length; an empty original is stored under the <NULL> placeholder
            // and mapped back to an empty string.
            if (map.crossrefdent.length() > 0) {
                if (elementValue.length() > Datamasker.rx_old_length) {
                    Datamasker.processOutputs("Cross reference ignored at row " + lineCount);
                    Datamasker.processOutputs("Unmasked data too wide for cross reference column");
                } else {
                    boolean ignore = false;
                    if (map.function.compareToIgnoreCase("IGNORE") == 0)
                        ignore = true;

                    if (elementValue.length() > 0)
                        result = Datamasker.getXref(elementValue, result,
                                map.crossrefdent,
                                "",
                                map.keepnulls,
                                "file",
                                ignore,
                                map.parm1,
                                "",
                                "",
                                false,
                                "");
                    else {
                        result = Datamasker.getXref(elementValue, "<NULL>",
                                map.crossrefdent,
                                "",
                                map.keepnulls,
                                "file",
                                ignore,
                                map.parm1,
                                "",
                                "",
                                false,
                                "");
                        if (result.toString().compareToIgnoreCase("<NULL>") == 0)
                            result = "";
                    }
                }
            }

            // AN and ID results are trimmed, padded with spaces to minSize and cut to maxSize; an
            // empty result stays empty.
            if (elementDef.dataType.compareTo("AN") == 0 || elementDef.dataType.compareTo("ID") == 0) {
                result = result.trim();

                // Pad to the minimum size and cut to the maximum size
                if (result.length() > 0) {
                    while (result.length() < elementDef.minSize) {
                        result = result + " ";
                    }
                    if (result.length() > elementDef.maxSize) {
                        result = result.substring(0, elementDef.maxSize);
                    }
                }
            } else if (elementDef.dataType.compareTo("R") == 0 || elementDef.dataType.substring(0, 1).compareTo("N") == 0) {

                int compLen = result.length();
                boolean negative = false;
                if (result.startsWith("-")) {
                    negative = true;
                    compLen--;
                }
                if (result.indexOf(".") > -1) {
                    compLen--;
                }
                if (compLen < elementDef.minSize) {
                    if (negative)
                        result = result.substring(1);
                    while (compLen < elementDef.minSize) {
                        compLen++;
                        result = "0" + result;
                    }
                    if (negative)
                        result = "-" + result;
                } else if (compLen > elementDef.maxSize) {
                    if (negative)
                        result = result.substring(1);
                    while (compLen > elementDef.maxSize) {
                        compLen--;
                        if (result.startsWith(".") != true)
                            result = result.substring(1);
                        else
                            result = result.substring(0, result.length() - 1);
                    }
                    if (negative)
                        result = "-" + result;
                }
                if (result.substring(result.length() - 1, result.length()).compareTo(".") == 0)
                    result = result.substring(0, result.length() - 1);

                if (isNn)
                    result = randfunctions.replace(result, ".", "");
            } else if (elementDef.dataType.compareTo("DT") == 0 || elementDef.dataType.compareTo("TM") == 0) {
                if (elementValue.length() > 0) {
                    if (result.length() > elementValue.length())
                        result = result.substring(0, elementValue.length());
                    if (result.length() < elementValue.length())
                        result += elementValue.substring(result.length());
                } else {
                    if (result.length() > elementDef.maxSize)
                        result = result.substring(0, elementDef.maxSize);


                }
            }
        }

        // Audit entries are written only when auditing is on and the map names a function. File
        // masking keys them by line number, other modes by segment ID, and the values are included
        // only when auditvalues is set.
        if (Datamasker.doAudit && (map.function.length() > 0)) {
            Integer Linecount = new Integer(lineCount);
            if (Datamasker.maskEDIfile) {
                if (Datamasker.auditvalues)
                    Datamasker.addToAudit(Linecount.toString(),
                            segRef + "-" + elementDef.ID + " " + elementDef.name,
                            map.function,
                            elementValue,
                            result,
                            lineCount);
                else
                    Datamasker.addToAudit(Linecount.toString(),
                            segRef + "-" + elementDef.ID + " " + elementDef.name,
                            map.function,
                            "",
                            "",
                            lineCount);
            } else {
                if (Datamasker.auditvalues)
                    Datamasker.addToAudit(segRef, elementDef.ID + " " + elementDef.name,
                            map.function,
                            elementValue,
                            result,
                            lineCount);
                else
                    Datamasker.addToAudit(segRef, elementDef.ID + " " + elementDef.name,
                            map.function,
                            "",
                            "",
                            lineCount);
            }
        }
        return result;
    }
}
