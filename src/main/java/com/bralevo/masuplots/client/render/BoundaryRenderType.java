package com.bralevo.masuplots.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * 경계 선용 두 가지 {@link RenderType}. 한쪽은 평소 모드에서, 다른 한쪽은 X-ray 미리보기
 * 모드에서 지형을 통과해 보이도록 그리기 위해 쓴다.
 *
 * <p>{@link RenderType}을 상속하는 것은 보호된 정적 헬퍼 {@code m_173215_}와 상태 필드에
 * 접근하기 위해서이며, 이 클래스의 인스턴스는 만들지 않는다.
 */
public final class BoundaryRenderType extends RenderType {

    /** 평소 모드에서 쓰는 위치/색 쿼드 타입. */
    public static final RenderType BOUNDARY_QUADS = m_173215_(
            "masuplots:boundary_quads",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            65536,
            /* affectsCrumbling */ false,
            /* sortOnUpload */ true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(RenderType.f_173104_)
                    .m_110685_(RenderType.f_110139_)
                    .m_110661_(RenderType.f_110110_)
                    .m_110663_(RenderType.f_110113_)
                    .m_110687_(RenderType.f_110115_)
                    .m_110669_(RenderType.f_110119_)
                    .m_110691_(false)
    );

    /** X-ray / 미리보기 카메라 모드에서 쓰는 변형. 다른 깊이 테스트 상태로 가린 지형을 통과해 그려진다. */
    public static final RenderType BOUNDARY_QUADS_XRAY = m_173215_(
            "masuplots:boundary_quads_xray",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            65536,
            false,
            true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(RenderType.f_173104_)
                    .m_110685_(RenderType.f_110139_)
                    .m_110661_(RenderType.f_110110_)
                    .m_110663_(RenderType.f_110111_)
                    .m_110687_(RenderType.f_110115_)
                    .m_110691_(false)
    );

    /**
     * Never meant to be called: it throws at once, and the class exists only to reach RenderType's
     * protected helpers and state fields.
     */
    private BoundaryRenderType(String name, VertexFormat format, VertexFormat.Mode mode,
                               int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
                               Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
        // Guards against instances, since only the static constants are used.
        throw new UnsupportedOperationException("constants only");
    }
}
