package qsbk.app.core.net.response;

import java.util.List;
import java.util.Map;

import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.NoblePrivilege;

/**
 * The noble config: nobles by level, the gifts each level lights up, and the privileges.
 */
public class NobleResponse {
    public Map<Long, NobleData> noble_map;
    public Map<Long, List<Long>> noble_light;
    public List<NoblePrivilege> noble_privilege;
}
