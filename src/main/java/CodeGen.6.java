import java.util.Vector;

public final class CodeGen {

    public static void readFields(Unit source, Unit node) {
        Block text = null;
        Unit child = null;
        int value = 0, count = 0, size = 0, index = 0, offset = 0;
        int length = 0, remaining = 0, headerBytes = 0;
        Vector list = null;
        byte[] bytes = null;
        int[] words = null;
        String mime = null;
        short[] shorts = null;
        short variants = 0, headerCount = 0, extraLength = 0;
        boolean keep = false;
        switch (node.count) {
            case 19:
                Loader.attachChild(source, node);
                node.slots[6] = null;
                text = (Block) Loader.readObject((byte) 35, false, false, source);
                node.slots[6] = text;
                value = applyToSlot(((Block) node.slots[6]).elements);
                node.stats[0] = value;
                child = (Unit) Loader.readObject((byte) 36, false, false, source);
                node.slots[3] = child;
                node.flags[0] = NodeTools.readByte(source);
                variants = Game.getLevel(source);
                if (variants > 1) {
                    node.slots[4] = new Unit[variants];
                    ((Unit[]) node.slots[4])[0] = (Unit) node.slots[3];
                    for (int i = 1; i < variants; i++) {
                        ((Unit[]) node.slots[4])[i] = (Unit) Loader.readObject((byte) 36, false, false, source);
                    }
                    Game.prepareList(node);
                }
                node.kind = (short) (isActive(source) ? 1 : 0);
                if (node.kind == 0) {
                } else {
                    copyLists(node);
                }
                Game.getLevel(source);
                node.rank = (short) (isActive(source) ? 1 : 0);
                NodeTools.measureText(node);
                break;
            case 20:
                count = readInt(source);
                node.stats[2] = count;
                node.target = (short) (isActive(source) ? 1 : 0);
                value = readInt(source);
                node.stats[1] = value;
                list = (Vector) node.slots[0];
                size = readInt(source);
                list.removeAllElements();
                list.ensureCapacity(size);
                for (int i = 0; i < size; i++) {
                    list.addElement((Unit) Loader.readObject((byte) -1, true, false, source));
                }
                node.state = 0;
                break;
            case 49:
                Game.updateFromSource(source, node);
                shorts = (short[]) Loader.readObject((byte) 89, false, false, source);
                node.slots[2] = shorts;
                break;
            case 229:
                readHeader(source, node);
                break;
            default:
                Loader.readInto(source, node);
                break;
            case 111:
                Game.readCommon(source, node);
                break;
            case 227:
                child = (Unit) Loader.readObject((byte) -20, true, false, source);
                node.target = child.target;
                node.state = child.state;
                Game.attachImageData(child, (byte[]) Loader.readObject((byte) 33, false, false, source), node);
                node.slots[2] = child;
                break;
            case 99:
                Game.readCommon(source, node);
                value = readInt(source);
                node.flags[3] = NodeTools.readByte(source);
                if (value >= 0) {
                    writeEntry(value, false, node);
                }
                break;
            case 97:
                node.slots[2] = null;
                readHeader(source, node);
                node.slots[3] = (Unit) Loader.readObject((byte) 37, true, false, source);
                node.stats[0] = readInt(source);
                NodeTools.getCode(node.stats[0], node);
                break;
            case 231:
                Loader.attachChild(source, node);
                NodeTools.readColorTriplet(source, (short[]) node.slots[2]);
                break;
            case 155:
                node.slots[4] = (Unit) Loader.readObject((byte) -90, true, false, source);
                node.slots[0] = (Unit) Loader.readObject((byte) 37, true, false, source);
                if ((Unit) node.slots[4] instanceof Unit) {
                    if (Loader.isLinked(((Unit) node.slots[4]).count, (short) 116)) {
                        ((Unit) node.slots[0]).slots[1] = (short[]) ((Unit) node.slots[4]).slots[2];
                    }
                }
                node.slots[1] = (Unit) Loader.readObject((byte) -58, true, false, source);
                node.slots[3] = (Unit) Loader.readObject((byte) -58, true, false, source);
                if ((Unit) node.slots[3] != null) {
                    node.index = NodeTools.readByte(source);
                    node.limit = NodeTools.readByte(source);
                }
                node.slots[2] = (Unit) Loader.readObject((byte) -58, true, false, source);
                if ((Unit) node.slots[2] != null) {
                    node.state = NodeTools.readByte(source);
                    node.target = NodeTools.readByte(source);
                }
                break;
            case 117:
                node.slots[1] = (short[]) Loader.readObject((byte) 52, false, false, source);
                node.slots[0] = (Unit) Loader.readObject((byte) -20, true, false, source);
                break;
            case 232:
                value = readInt(source);
                bytes = Game.readBytes(value, source);
                node.slots[0] = bytes;
                break;
            case 149:
                Game.updateFromSource(source, node);
                break;
            case 137:
                node.stats[1] = readInt(source);
                count = node.stats[1];
                bytes = new byte[count << 2];
                Loader.readFully(bytes, 0, count << 2, (Unit) source.slots[1]);
                words = new int[count];
                index = 0;
                // Packs the raw bytes into big-endian ints.
                for (value = offset = 0; value < count << 2; ) {
                    words[index] = ((bytes[offset++] << 24) | ((bytes[offset++] & 255) << 16) | ((bytes[offset++] & 255) << 8) | (bytes[offset++] & 255));
                    value += 4;
                    index++;
                }
                node.slots[0] = words;
                break;
            case 216:
                Loader.attachChild(source, node);
                return;
            case 182:
                // Maps the stored format code to a MIME type.
                switch (readInt(source)) {
                    case 0:
                        mime = "audio/x-wav";
                        break;
                    case 1:
                        mime = "audio/midi";
                        break;
                    case 5:
                        mime = "audio/x-tone-seq";
                        break;
                    case 8:
                        mime = "audio/mpeg";
                        break;
                    case 10:
                        mime = "audio/amr";
                        break;
                    case 4:
                        mime = "audio/aac";
                        break;
                    case 6:
                        mime = "application/x-smaf";
                        break;
                    case 7:
                        mime = "text/x-imelody";
                        break;
                    case 3:
                        mime = "";
                        break;
                    case 2:
                    case 9:
                    case 11:
                    case 12:
                    default:
                        mime = "Undefined";
                        break;
                }
                node.slots[0] = (Unit) (new Unit(232));
                ((Unit) node.slots[0]).slots[1] = (String) mime;
                readFields(source, (Unit) node.slots[0]);
                break;
            case 173:
                Loader.readInto(source, node);
                node.slots[4] = (Unit) Loader.readObject((byte) -58, true, false, source);
                node.flags[1] = (short) (isActive(source) ? 1 : 0);
                node.flags[4] = NodeTools.readByte(source);
                node.flags[5] = Game.getLevel(source);
                break;
            case 171:
                length = readInt(source);
                remaining = length;
                headerCount = Game.getLevel(source);
                extraLength = Game.getLevel(source);
                keep = isActive(source);
                size = 33;
                headerBytes = headerCount * 3;
                if (headerCount > 0) {
                    headerBytes += 12;
                    size = 33 + headerBytes;
                }
                if (extraLength > 0) {
                    size += extraLength + 12;
                    remaining = length - (extraLength + 4);
                }
                bytes = new byte[size + (4 + remaining - 21 + 10 + 4)];
                offset = Game.readInto(source, 17, bytes, NodeTools.writeChars("", bytes, 0)) + headerBytes;
                if (extraLength > 0) {
                    bytes[offset++] = 0;
                    bytes[offset++] = 0;
                    bytes[offset++] = (byte) (extraLength >>> 8);
                    bytes[offset++] = (byte) (extraLength & 0xff);
                    offset = Game.readInto(source, extraLength + 4, bytes, NodeTools.writeChars("", bytes, offset));
                }
                NodeTools.writeChars("", bytes,
                        Game.readInto(source, remaining - 21, bytes, NodeTools.writeChars("", bytes, Game.readInto(source, 4, bytes, offset))));
                Game.loadImageData(bytes, (byte[]) Loader.readObject((byte) 33, false, false, source), node);
                if (!keep) {
                    bytes = null;
                }
                node.slots[0] = bytes;
                break;
        }
    }

    public static void writeEntry(int index, boolean flag, Unit node) {
        NodeTools.setSelection(index, flag, false, true, node);
    }

    public static void emitStatement(Unit node) {
        Unit entry = null;
        int index = 0;
        Block buffer = null;
        int position = 0;
        short height = 0;
        switch (node.count) {
            case 141:
                index = Game.getSideIndex((Unit) node.slots[2]);
                if (Loader.hasDepth(NodeTools.findChildById(index, Game.getTarget((Unit) ((Unit) Game.getRoot().slots[10]).slots[13])))) {
                    buffer = new Block(Loader.loadRecord(15, node));
                    Game.appendPrefixedCode(buffer, index);
                    processLabel(buffer, (Unit) node.slots[3]);
                } else {
                    buffer = new Block(Loader.loadRecord(14, node));
                    Game.appendPrefixedCode(buffer, index);
                    processLabel(buffer, (Unit) node.slots[3]);
                }
                break;
            case 27:
                updateInput((Unit) node.slots[12]);
                index = ((Unit) node.slots[14]).stats[2];
                entry = NodeTools.getNodeAt(index, (Unit) node.slots[14]);
                height = Loader.getHeightValue(entry);
                if ((height >= 56) && (height <= 61)) {
                    if (!((boolean[]) ((Unit) ((Unit) Game.getRoot().slots[10]).slots[13]).slots[1])[index]) {
                        buffer = new Block((Block) Loader.getValue(9, (Unit) node.slots[6]));
                    } else {
                        buffer = new Block((Block) Loader.getValue(10, (Unit) node.slots[6]));
                    }
                    while (Game.tryInsertAt(buffer, index)) {
                    }
                    processLabel(buffer, (Unit) node.slots[12]);
                } else if ((height >= 62) && (height <= 70)) {
                    position = index - 3 - 3;
                    if (!((boolean[]) ((Unit) ((Unit) Game.getRoot().slots[10]).slots[13]).slots[2])[position]) {
                        buffer = new Block((Block) Loader.getValue(11, (Unit) node.slots[6]));
                    } else {
                        buffer = new Block((Block) Loader.getValue(12, (Unit) node.slots[6]));
                    }
                    while (Loader.tryMatch(buffer, position)) {
                    }
                    processLabel(buffer, (Unit) node.slots[12]);
                } else if ((height >= 71) && (height <= 78)) {
                    position = (index - 3 - 3) - 9;
                    if (!((boolean[]) ((Unit) ((Unit) Game.getRoot().slots[10]).slots[13]).slots[0])[position]) {
                        buffer = new Block((Block) Loader.getValue(13, (Unit) node.slots[6]));
                    } else {
                        buffer = new Block((Block) Loader.getValue(14, (Unit) node.slots[6]));
                    }
                    while (tryInsert(buffer, position)) {
                    }
                    processLabel(buffer, (Unit) node.slots[12]);
                }
                break;
            case 168:
                index = ((Unit) node.slots[19]).stats[2];
                updateInput((Unit) node.slots[12]);
                if (((Unit) node.slots[10]).state == 0) {
                    if ((byte) NodeTools.getNodeAt(index, (Unit) node.slots[19]).rank == 7) {
                        processLabel(new Block((Block) Loader.getValue(31, (Unit) node.slots[6])), (Unit) node.slots[12]);
                    } else {
                        buffer = new Block((Block) Loader.getValue(30, (Unit) node.slots[6]));
                        while (Game.tryInsertAt(buffer, index)) {
                        }
                        processLabel(buffer, (Unit) node.slots[12]);
                    }
                    Loader.resetOperand(node);
                }
                break;
            default:
                updateInput((Unit) node.slots[12]);
                if (!NodeTools.isValidNode((Unit) node.slots[14])) {
                    buffer = new Block((Block) Loader.getValue(17, (Unit) node.slots[6]));
                    index = ((Unit) node.slots[14]).stats[2];
                    while (tryInsert(buffer, index)) {
                    }
                    entry = (Unit) ((Unit) Game.getRoot().slots[10]).slots[13];
                    if (Game.isFlagSet(((Unit) node.slots[14]).stats[2], entry)) {
                        NodeTools.appendChars(Loader.encodeString(" ").elements, buffer);
                        NodeTools.appendChars(NodeTools.loadEntry(100 + ((Unit) node.slots[14]).stats[2]).elements, buffer);
                    }
                    processLabel(buffer, (Unit) node.slots[12]);
                } else {
                    entry = (Unit) node.slots[14];
                    if ((NodeTools.isValidNode(entry)) && ((Unit[]) entry.slots[16])[entry.stats[2]].stats[3] == 1) {
                        position = Game.getTopIndex((Unit) node.slots[14]);
                        if (position != -1) {
                            buffer = new Block((Block) Loader.getValue(15, (Unit) node.slots[6]));
                            while (Game.tryInsertAt(buffer, position)) {
                            }
                            processLabel(buffer, (Unit) node.slots[12]);
                        } else {
                            buffer = new Block((Block) Loader.getValue(18, (Unit) node.slots[6]));
                            index = ((Unit) node.slots[14]).stats[2];
                            while (tryInsert(buffer, index)) {
                            }
                            processLabel(buffer, (Unit) node.slots[12]);
                        }
                    } else {
                        entry = (Unit) node.slots[14];
                        if ((NodeTools.isValidNode(entry)) && ((Unit[]) entry.slots[16])[entry.stats[2]].stats[3] == 2) {
                            position = Game.getBottomIndex((Unit) node.slots[14]);
                            if (position != -1) {
                                buffer = new Block((Block) Loader.getValue(16, (Unit) node.slots[6]));
                                while (Loader.tryMatch(buffer, position)) {
                                }
                                processLabel(buffer, (Unit) node.slots[12]);
                            } else {
                                buffer = new Block((Block) Loader.getValue(19, (Unit) node.slots[6]));
                                index = ((Unit) node.slots[14]).stats[2];
                                while (tryInsert(buffer, index)) {
                                }
                                processLabel(buffer, (Unit) node.slots[12]);
                            }
                        }
                    }
                }
        }
    }

    public static short evalShort(Unit node, Unit other) {
        Unit target = (Unit) node.slots[3];
        return (short) Game.findIndex(selectBuffer(node), target);
    }

    public static void setSlot2(int value, Unit node) {
        if (node.count != 190) {
            ((int[]) node.slots[0])[1] = value;
        } else {
            node.stats[0] = value;
        }
    }

}
